/*
 * Holds localized message strings. When the class is first loaded, NLS fills each public static
 * field from the bundle entry with the same key; the private constructor keeps the class from
 * being instantiated.
 */
package com.ibm.team.enterprise.deployment.ant;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.ant.messages"; //$NON-NLS-1$
	
	public static String LoadPackageTask_NO_LOAD_METHOD_SUPPORT;
	public static String LoadPackageTask_MISSING_LOAD_PROPERTY;
	public static String RecordDeployedObjectsTask_BUILD_ENGINE_UUID_NULL_ERROR;
	public static String RecordDeployedObjectsTask_BUILD_RESULT_UUID_NULL_ERROR;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
