/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

import org.eclipse.core.resources.IProject;

public class ProjectOpenAdvisor {
	private static final ProjectOpenAdvisor INSTANCE = new ProjectOpenAdvisor();
	public static ProjectOpenAdvisor getDefault() { return INSTANCE; }
	public void openProject(IProject project) {}
	public int cancelAllJobs() { return 0; }
}
