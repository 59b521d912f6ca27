/*
 * Localized message holder: when the class is first loaded, the static block binds each public
 * static String field to the bundle entry whose key matches the field's name.
 */
package com.ibm.team.enterprise.scd.internal.client.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.scd.internal.client.nls.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {}

	/**
	 * Remains null until the static initializer runs, then holds the bundle value for this key.
	 */
	public static String ScdClient_DEFAULT_SCAN_CONFIGURATION_ID;
	public static String ScdClient_SAVE_PROCESS_OPERATION_ID;
	public static String ScdClient_DELETE_PROCESS_OPERATION_ID;
	public static String ScdClient_REQUEST_SCAN_OPERATION_ID;
	public static String ScdClient_DELETE_SCAN_RESULT_OPERATION_ID;
	
	
}
