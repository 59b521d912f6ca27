/*
 * Loads localized message strings for the toolkit manifest code into static fields when the class
 * initializes, using Eclipse NLS.
 */
package com.ibm.team.enterprise.packaging.toolkit.manifest;

import org.eclipse.osgi.util.NLS;

/**
 * NLS support for toolkit manifest messages.
 * 
 *
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.toolkit.manifest.messages"; //$NON-NLS-1$

	/**
	 * NLS fills each public static String field from the bundle key of the same name, so renaming
	 * a field requires renaming its key.
	 */
	public static String ConvertToPDSMemberList_INVALID_TAG_IN_SHIP_LIST_FILE_ERROR_MSG;
	public static String ConvertToPDSMemberList_CANNOT_READ_SHIP_LIST_FILE_ERROR_MSG;
	public static String ConvertToPDSMemberList_ERROR_CONVERTING_TO_PDS_ERROR_MSG;
	public static String ConvertToPDSMemberList_INVALID_SHIP_LIST_MISSING_REF_TO_PDS_ERROR_MSG;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class holds only static messages and is never instantiated.
	 */
	private Messages() {
	}

}
