/* Stand-in for the Processor Expert core (not the real engine): static entry points of the core. */
package com.lorridor.core;

import com.lorridor.core.repositories.ComponentRepositoryCenter;
import com.lorridor.core.repositories.IComponentRepositoryCenter;

public class PEApi {
	private static PEApplication application;

	public static String getProjectViewId() {
		return "com.lorridor.ui.projectview.ProjectView"; //$NON-NLS-1$
	}

	public static String getProjectViewSelectionId() {
		return "com.lorridor.ui.projectview.ProjectView.selection"; //$NON-NLS-1$
	}

	/** The application, created on first use (this loads the component repositories). */
	public static synchronized PEApplication getPEApplicationNonNull() {
		if (application == null) {
			IComponentRepositoryCenter center = new ComponentRepositoryCenter();
			application = () -> center;
		}
		return application;
	}
}
