package com.lorridor.utils.runtime;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Tells whether the code runs on the Remote Application Platform (RAP) instead of the IDE.
 */
public class Rap {

	private Rap() {
	}

	/**
	 * @return true only when the RAP workbench bundle is resolved in the running platform; false in
	 *         the IDE and when no OSGi platform runs
	 */
	public static boolean isActive() {
		try {
			Bundle bundle = Platform.getBundle("org.eclipse.rap.ui"); //$NON-NLS-1$
			return (bundle != null) && (bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0;
		} catch (RuntimeException | LinkageError e) {
			return false; // no OSGi platform
		}
	}
}
