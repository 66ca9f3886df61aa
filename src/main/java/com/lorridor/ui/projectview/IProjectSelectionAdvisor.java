package com.lorridor.ui.projectview;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Tells the project view which project a workbench selection stands for.
 */
public interface IProjectSelectionAdvisor {

	/**
	 * @param part the part the selection comes from; null when the view asks for its initial project
	 * @return the project, or null to let others decide
	 */
	IProject getActiveProjectFromPart(IWorkbenchPart part, ISelection selection);
}
