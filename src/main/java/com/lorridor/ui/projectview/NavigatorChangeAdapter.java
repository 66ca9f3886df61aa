package com.lorridor.ui.projectview;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Listener of the project view ({@link ProjectView#addNavigatorListener}); all callbacks do
 * nothing here. A listener that also implements {@link IProjectSelectionAdvisor} or
 * {@link IUndoContextAdvisor} is asked those questions too.
 */
public class NavigatorChangeAdapter {

	/**
	 * The view now shows the given project (null: none).
	 */
	public void handleProjectSelected(IProject project) {
	}

	/**
	 * The view is about to leave the project; its tree state may be saved.
	 */
	public void saveExpandedLevelsOnTree(CommonViewer viewer, IProject project) {
	}

	/**
	 * The view has been refreshed with the project; its tree state may be restored.
	 */
	public void restoreExpandedLevelsOnTree(CommonViewer viewer, IProject project) {
	}
}
