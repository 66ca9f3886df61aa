package com.lorridor.ui.projectview;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IProject;

/**
 * Gives the project view the undo context of the project it shows.
 */
public interface IUndoContextAdvisor {

	/**
	 * @return the undo context of the project, or null when unknown
	 */
	IUndoContext getUndoContextForProject(IProject project);
}
