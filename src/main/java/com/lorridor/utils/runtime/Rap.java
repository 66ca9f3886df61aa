package com.lorridor.utils.runtime;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Tells whether the code runs on the Remote Application Platform (RAP) instead of the IDE.
 */
public class Rap {

	private static Boolean active;

	private Rap() {
	}

	/**
	 * @return true only when the RAP workbench bundle is resolved in the running platform; false in
	 *         the IDE and when no OSGi platform runs
	 */
	public static boolean isActive() {
		if (active == null) {
			boolean rap = false;
			try {
				Bundle bundle = Platform.getBundle("org.eclipse.rap.ui"); //$NON-NLS-1$
				rap = (bundle != null) && (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0;
			} catch (RuntimeException | LinkageError e) {
				// no OSGi platform
			}
			active = Boolean.valueOf(rap);
		}
		return active.booleanValue();
	}
}
