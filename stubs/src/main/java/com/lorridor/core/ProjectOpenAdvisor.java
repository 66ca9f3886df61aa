/* Stand-in for the Processor Expert core (not the real engine): opens the project of an Eclipse project in a background job. */
package com.lorridor.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProjectOpenAdvisor {
	private static final ProjectOpenAdvisor INSTANCE = new ProjectOpenAdvisor();
	private final Map<IProject, Job> jobs = new ConcurrentHashMap<>();

	public static ProjectOpenAdvisor getDefault() {
		return INSTANCE;
	}

	/** Schedules opening the project's project file, unless it is open, being opened or has none. */
	public void openProject(IProject project) {
		ProjectManager projects = ProjectManager.getDefault();
		if (project == null || projects.findProjectByEclipseProject(project) != null) return;
		IFile file = projects.findPEProjectFile(project);
		if (file == null) return;
		Job job = new Job("Opening Processor Expert project " + project.getName()) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					projects.getProject(file, monitor);
					return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
				} finally {
					jobs.remove(project, this);
				}
			}
		};
		if (jobs.putIfAbsent(project, job) == null) job.schedule();
	}

	/** Cancels the open jobs; returns how many there were. */
	public int cancelAllJobs() {
		int n = 0;
		for (Job job : jobs.values()) {
			job.cancel();
			n++;
		}
		return n;
	}
}
