/*
 * Binds localized strings. When the class loads, NLS.initializeMessages reads the properties
 * bundle named by BUNDLE_NAME and assigns each public static String field the value whose key
 * matches that field's name. A field that has no key in the bundle gets a missing-message
 * placeholder instead of null. Renaming a field therefore means renaming its key too.
 */
package com.ibm.team.filesystem.cli.client.ui.compare.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Resolves to a messages properties file in this package; locale variants sit next to it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.cli.client.ui.compare.internal.messages"; //$NON-NLS-1$
	public static String AbstractCompareRestClient_0;
	public static String AbstractCompareRestClient_1;
	public static String AbstractCompareRestClient_2;
	public static String AbstractCompareRestClient_3;
	public static String ApplicationActionBarAdvisor_0;
	public static String ApplicationActionBarAdvisor_1;
	public static String ApplicationActionBarAdvisor_2;
	public static String ApplicationWorkbenchWindowAdvisor_0;
	public static String CompareRestClient_0;
	public static String CompareRestClient_1;
	public static String CompareRestClient_2;
	public static String CompareRestClient_3;
	public static String CompareRestClient_4;
	public static String CompareRestClient_5;
	public static String CompareRestClient_EXTERNAL_TOOLS_0;
	public static String CompareRestClient_EXTERNAL_TOOLS_1;
	public static String CompareRestClient_CLEAR_DIRTY_STATE_ERROR;
	public static String CompareRestClient_CLEAR_DIRTY_STATE_SECURITY_MANAGER_ERROR;

	public static String ICompareRestClient_0;
	public static String ICompareRestClient_1;
	public static String ICompareRestClient_2;
	public static String ICompareRestClient_3;
	public static String ICompareRestClient_4;
	public static String SetEncodingDialog_0;
	public static String SetEncodingDialog_1;
	public static String SetEncodingDialog_2;
	public static String WarnRESTOpenInExternalCompare_0;
	public static String WarnRESTOpenInExternalCompare_1;
	public static String WarnRESTOpenInExternalCompare_1_REMEMBER;
	public static String WarnRESTOpenInExternalCompare_2;
	public static String WarnRESTOpenInExternalCompare_3;
	
	public static String WarnRESTOpenInExternalCompare_6;
	public static String WarnRESTOpenInExternalCompare_7;
	public static String WarnRESTOpenInExternalCompare_8;
	public static String WarnRESTOpenInExternalCompare_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps callers from creating instances of this holder of static
	 * strings.
	 */
	private Messages() {
	}
}
