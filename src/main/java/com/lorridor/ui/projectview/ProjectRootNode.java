package com.lorridor.ui.projectview;

import com.lorridor.utils.Nullable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Input of the project view: holds the project the view shows and adapts to it.
 */
public class ProjectRootNode implements IAdaptable {

	@Nullable
	private IProject activeProject;

	@Nullable
	public IProject getActiveProject() {
		return activeProject;
	}

	void setActiveProject(@Nullable IProject project) {
		activeProject = project;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == IProject.class ? adapter.cast(activeProject) : null;
	}
}
