/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

public class ProjectManagerAdapter {
	public void projectToBeAdded(ProjectPE project) {}
	public void projectAdded(ProjectPE project) {}
	public void projectRemoved(ProjectPE project) {}
	public void projectOpenCancelled(ProjectPE project) {}
}
