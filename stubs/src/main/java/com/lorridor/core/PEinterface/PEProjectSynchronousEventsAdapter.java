/* Stand-in for the Processor Expert core (not the real engine): project listener with empty callbacks to override. */
package com.lorridor.core.PEinterface;

import com.lorridor.core.ProjectPE;

/** Listener with empty callbacks; the query callbacks answer false (no objection). projectPartiallyLoaded comes when the project structure is loaded. */
public class PEProjectSynchronousEventsAdapter implements IPEProjectEventsListener, IPESynchronousListener {
	public void projectPartiallyLoaded(IPEProject project) {}
	@Override public void projectActivated(IPEProject project) {}
	@Override public void projectChanged(IPEProject project) {}
	@Override public void projectClosing(IPEProject project) {}
	@Override public void projectGenerated(IPEProject project, boolean ok) {}
	@Override public void projectObjectAdded(IPEProject project, int kind, String name) {}
	@Override public void projectObjectDeleted(IPEProject project, int kind, String name) {}
	@Override public boolean projectQueryClosing(IPEProject project) { return false; }
	@Override public boolean projectQueryGenerate(IPEProject project) { return false; }
	@Override public boolean projectQueryReload(IPEProject project, Object reason) { return false; }
	@Override public void projectReloaded(IPEProject project) {}
	@Override public void projectSaved(IPEProject project) {}
	@Override public void projectCheckCompleted(IPEProject project, boolean ok) {}
	@Override public void projectIdleUpdated(ProjectPE project) {}
	@Override public void projectBeforeSave(ProjectPE project) {}
	@Override public void projectObjectAddInProgress(ProjectPE project, Object added, Object parent) {}
}
