/*
 * When the class loads, Eclipse NLS fills its public static message fields from the resources
 * bundle named below.
 */
package com.ibm.rational.rrdi.common.logging;

import org.eclipse.osgi.util.NLS;

public class LoggerResources extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.rational.rrdi.common.logging.resources"; //$NON-NLS-1$
	public static String FileLogger_Unable_to_create_log_directory;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, LoggerResources.class);
	}

	private LoggerResources() {
	}
}
