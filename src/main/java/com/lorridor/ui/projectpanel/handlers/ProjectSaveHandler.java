/*
 * Saves the active project when it has unsaved changes. The command stays enabled only while such
 * a dirty active project exists.
 */
package com.lorridor.ui.projectpanel.handlers;

import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.HandlerEvent;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ProjectSaveHandler extends AbstractHandler {

	public ProjectSaveHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		ProjectPE activeProject = ProjectManager.getDefault().getActiveProject();
		// Saving is skipped for a clean or absent project, but the handler-changed event fires
		// either way.
		if (activeProject != null && activeProject.isDirty()) {
			activeProject.doSave(new NullProgressMonitor());
		}
		// enabled status is cached and must be invalidated
		fireHandlerChanged(new HandlerEvent(this, true, true));
		return Status.OK_STATUS;
	}
	
	@Override
	public boolean isEnabled() {
		// Enablement is recomputed on every call from the active project's dirty flag.
		ProjectPE activeProject = ProjectManager.getDefault().getActiveProject();
		if (activeProject != null && activeProject.isDirty()) {
			return true;
		}
		return false;
	}
	
}
