package com.lorridor.ui.projectview;

import org.eclipse.core.resources.IProject;

/**
 * Listener of {@link WorkspaceProjectChangeNotifier}; does nothing here.
 */
public class WorkspaceChangeAdapter {

	/**
	 * Resources of the project were added, removed or changed.
	 */
	public void projectResourcesChanged(IProject project) {
	}
}
