/* Stand-in for the Processor Expert core (not the real engine): listener of the project manager (empty callbacks to override). */
package com.lorridor.core;

public class ProjectManagerAdapter {
	/** The project is registered and about to be loaded. */
	public void projectToBeAdded(ProjectPE project) {
	}

	/** The project is loaded. */
	public void projectAdded(ProjectPE project) {
	}

	/** The project is closed. */
	public void projectRemoved(ProjectPE project) {
	}

	/** Opening failed or was cancelled; the project is gone. */
	public void projectOpenCancelled(ProjectPE project) {
	}
}
