package com.ibm.team.repository.common.internal.util;

import java.io.File;

/**
 * Where the server writes its logs.
 */
public final class LogUtils {

	/**
	 * The logs directory of the server, relative to its working directory, as the application
	 * servers the server runs in (WAS, Liberty) place it.
	 */
	private static final String LOGS_DIRECTORY = "logs"; //$NON-NLS-1$

	private LogUtils() {
	}

	/**
	 * @param name the file name of a log, such as <code>jts.log</code>
	 * @return the log of that name in the server's logs directory; it may not exist
	 */
	public static File getClmLogFile(String name) {
		return new File(LOGS_DIRECTORY, name);
	}
}
