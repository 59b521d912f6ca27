/*
 * Holds localized message strings that NLS fills from the named properties bundle when the class
 * loads, plus a lookup that reads further keys on demand.
 */
package com.ibm.team.enterprise.internal.packaging.service.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.packaging.service.nls.messages";
    
    private static final Messages SELF = new Messages();
    
	/**
	 * NLS.initializeMessages assigns each public static String field from the bundle entry whose
	 * key matches the field name.
	 */
	public static String PackagingService_0;
	public static String PackagingService_Message_50E;
	public static String PackagingService_Message_51E;
	public static String PackagingService_RESOURCE_DELETION;
	public static String RequireWorkItemStatesAdvisor_PACKAGING_ERROR_SUMMARY;
	public static String RequireWorkItemStatesAdvisor_PACKAGING_ERROR_DESCRIPTION;
	public static String WorkItemReport_SUMMARY_TEXT;
	public static String WorkItemReport_WORK_ITEMS_PACKAGED;
	public static String WorkItemReport_CHANGE_SETS_PROMOTED;
	public static String WorkItemReport_BUILDABLE_FILES_PROMOTED;
	public static String ERROR_PARSING_WORKITEM_OUTPUTS_QUERY;
	public static String ERROR_WORK_ITEM_PACKAGING_NEWER_OUTPUTS;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

    /**
     * Looks the key up through CommonMessages against this bundle. A missing key does not throw;
     * it comes back wrapped in exclamation marks, so "foo" returns "!foo!".
     */
    public static String getCommonString(String key) {
      try {
        return CommonMessages.getString(SELF, BUNDLE_NAME, key);
      } catch (MissingResourceException e) {
        return '!' + key + '!';
      }
    }

	private Messages() {
	}
}
