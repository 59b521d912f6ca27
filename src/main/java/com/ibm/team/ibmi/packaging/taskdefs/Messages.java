/*
 * The static block calls NLS.initializeMessages, which fills each public String field from the
 * BUNDLE_NAME bundle by matching field names to keys.
 */
package com.ibm.team.ibmi.packaging.taskdefs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.ibmi.packaging.taskdefs.messages"; //$NON-NLS-1$

	public static String IBMiMergeXMLShipListTask_MERGE_SHIP_LIST_FILE_PATH_INFO_MSG;
	public static String IBMiMergeXMLShipListTask_OPTIONAL_SHIP_LIST_FILE_DOES_NOT_EXIST_ERROR_MSG;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
