package com.lorridor.utils.os;

/**
 * Tells the operating system the JVM runs on.
 */
public class OSDetect {

	private OSDetect() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
