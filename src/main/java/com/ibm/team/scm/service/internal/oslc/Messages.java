/*
 * Holds localized message strings for the OSLC configuration resources, loaded into the public
 * static fields when the class is first initialized.
 */
package com.ibm.team.scm.service.internal.oslc;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.scm.service.internal.oslc.messages"; //$NON-NLS-1$
	public static String ConfigurationManagementResource_0;
	public static String ConfigurationManagementResource_CONFIG_REQUIRED;
	public static String ItemUpdater_INVALID_PROPERTY;
	public static String ActionOp_RESOURCE_NOT_FOUND;
	public static String ResourceUpdaters_1;
	public static String ResourceUpdaters_SINGLE_VALUED;
	public static String RtcStreamResource_BASELINE_COMMENT;
	public static String RtcStreamResource_STREAM_DESC;
	public static String RtcStreamResource_NAME_FORMAT;
	static {
		// NLS fills each public static String field from the bundle key with the same name, so
		// renaming a field requires renaming its key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
