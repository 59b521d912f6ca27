package com.ibm.team.enterprise.automation.parsers;

import org.eclipse.osgi.util.NLS;

/**
 * Strings externalized from their class files.
 * 
 */
public class Messages extends NLS {
	/**
	 * NLS fills each public static String field from the bundle key with the same name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.parsers.messages"; //$NON-NLS-1$
	public static String ContainerMappingDocument_EXCEPTION_PARSING_CONTAINER_MAPPING_ERROR_MSG;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
