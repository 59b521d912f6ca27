/*
 * Holds localized messages for the task classes. When the class loads, its static block has NLS
 * set each public static String field to the entry with the same name in the "messages" bundle of
 * this package.
 */
package com.ibm.team.enterprise.automation.taskdefs;

import org.eclipse.osgi.util.NLS;

/**
 * Strings externalized from their class files.
 * 
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.taskdefs.messages"; //$NON-NLS-1$
	public static String ValidateManifestTask_MANIFEST_OR_SCHEMA_NOTFOUND;
	public static String ValidateManifestTask_SHIPLIST_VALIDATION_ERROR;
  public static String AbstractRequestRequestBuildTask_BUILD_RESULT_LOCATION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
