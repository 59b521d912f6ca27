package com.ibm.team.build.internal.common.helper;

import java.util.Locale;

/**
 * Questions about the operating system the build engine runs on.
 */
public class OSHelper {

	private OSHelper() {
	}

	/**
	 * @return whether the Java runtime reports a Windows operating system (its os.name starts with
	 *         "Windows")
	 */
	public static boolean isWindows() {
		String osName = System.getProperty("os.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return osName.toLowerCase(Locale.ENGLISH).startsWith("windows"); //$NON-NLS-1$
	}
}
