package com.lorridor.ui.projectview;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.ListenerList;

/**
 * Splits workspace changes by project: for each project whose resources changed (changes of
 * markers or sync info only do not count), {@link #processChangedResources} gets the project's
 * delta and then every listener is told.
 */
public abstract class WorkspaceProjectChangeNotifier implements IResourceChangeListener {

	private final ListenerList<WorkspaceChangeAdapter> listeners = new ListenerList<WorkspaceChangeAdapter>();

	public void addListener(WorkspaceChangeAdapter listener) {
		listeners.add(listener);
	}

	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		if (delta == null) {
			return; // PRE_CLOSE, PRE_DELETE
		}
		for (IResourceDelta projectDelta : delta.getAffectedChildren()) {
			if (projectDelta.getResource() instanceof IProject && isResourceChange(projectDelta)) {
				processChangedResources(projectDelta);
				for (WorkspaceChangeAdapter listener : listeners) {
					listener.projectResourcesChanged((IProject) projectDelta.getResource());
				}
			}
		}
	}

	private static boolean isResourceChange(IResourceDelta delta) {
		if (delta.getKind() != IResourceDelta.CHANGED
				|| (delta.getFlags() & ~(IResourceDelta.MARKERS | IResourceDelta.SYNC)) != 0) {
			return true;
		}
		for (IResourceDelta child : delta.getAffectedChildren()) {
			if (isResourceChange(child)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles the delta of one changed project.
	 */
	protected abstract void processChangedResources(IResourceDelta projectDelta);
}
