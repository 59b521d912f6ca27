/*
 * Holds the localized strings used by these tasks. The static block has NLS fill each public
 * static String field from the entry in the messages bundle whose key equals the field name.
 */
package com.ibm.team.mvs.packaging.taskdefs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.mvs.packaging.taskdefs.messages"; //$NON-NLS-1$

	public static String FilterXMLShipListTask_SHIP_LIST_FILE_DOES_NOT_EXIST_ERROR_MSG;

	public static String FilterXMLShipListTask_EXCLUDE_FILE_DOES_NOT_EXIST_ERROR_MSG;
	
	public static String MergeXMLShipListsTask_MERGE_SHIPLIST_FILE_INFO_MSG;
	
	public static String MergeXMLShipListsTask_OPTIONAL_SHIP_LIST_DOES_NOT_EXIST_INFO_MSG;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
