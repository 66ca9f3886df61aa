/* Stand-in for the Processor Expert core (not the real engine): listener of project events. */
package com.lorridor.core.PEinterface;

public interface IPEProjectEventsListener {
	void projectActivated(IPEProject project);
	void projectChanged(IPEProject project);
	void projectClosing(IPEProject project);
	void projectGenerated(IPEProject project, boolean ok);
	void projectObjectAdded(IPEProject project, int kind, String name);
	void projectObjectDeleted(IPEProject project, int kind, String name);
	boolean projectQueryClosing(IPEProject project);
	boolean projectQueryGenerate(IPEProject project);
	boolean projectQueryReload(IPEProject project, Object reason);
	void projectReloaded(IPEProject project);
	void projectSaved(IPEProject project);
	void projectCheckCompleted(IPEProject project, boolean ok);
}
