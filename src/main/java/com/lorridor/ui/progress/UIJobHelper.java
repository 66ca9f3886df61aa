package com.lorridor.ui.progress;

import com.lorridor.utils.Nullable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Runs code in the UI thread through scheduled UI jobs.
 */
public class UIJobHelper {

	private static final String JOB_NAME = "UI update"; //$NON-NLS-1$

	private UIJobHelper() {
	}

	/**
	 * Schedules a system UI job on the workbench display.
	 */
	public static Job runUIJobSystem(Runnable runnable) {
		return runUIJob(runnable, JOB_NAME, true, null);
	}

	/**
	 * Schedules a system UI job on the given display (the workbench display when null).
	 */
	public static Job runUIJobSystem(Runnable runnable, @Nullable Display display) {
		return runUIJob(runnable, JOB_NAME, true, display);
	}

	/**
	 * Schedules a UI job that runs the runnable on the given display (the workbench display when
	 * null); a system job is not shown in the progress views.
	 * 
	 * @return the scheduled job
	 */
	public static Job runUIJob(final Runnable runnable, String name, boolean system, @Nullable Display display) {
		UIJob job = new UIJob(name) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				runnable.run();
				return Status.OK_STATUS;
			}
		};
		if (display != null) {
			job.setDisplay(display);
		}
		job.setSystem(system);
		job.schedule();
		return job;
	}
}
