package com.lorridor.debug;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Writes trace and diagnostic messages to the platform log, or to stderr when no platform runs.
 */
public class Logging {

	private Logging() {
	}

	/**
	 * @param message text to log
	 * @param pluginId id of the plug-in the message comes from
	 * @param severity one of the IStatus severities
	 */
	public static void log(String message, String pluginId, int severity) {
		Bundle bundle = Platform.isRunning() ? Platform.getBundle(pluginId) : null;
		if (bundle != null) {
			Platform.getLog(bundle).log(new Status(severity, pluginId, message));
		} else {
			System.err.println(pluginId + ": " + message); //$NON-NLS-1$
		}
	}
}
