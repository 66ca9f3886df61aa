/* Stand-in for the Processor Expert core (not the real engine): listener of project events fired synchronously in the changing thread. */
package com.lorridor.core.PEinterface;

import com.lorridor.core.ProjectPE;

public interface IPESynchronousListener {
	void projectIdleUpdated(ProjectPE project);
	void projectBeforeSave(ProjectPE project);
	void projectObjectAddInProgress(ProjectPE project, Object added, Object parent);
}
