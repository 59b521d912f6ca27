/*
 * Holds the packaging toolkit's localized log messages; on class load, NLS fills each public
 * static String field from the named resource bundle, matching fields to keys by their names.
 */
package com.ibm.team.enterprise.packaging.toolkit;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.toolkit.messages"; //$NON-NLS-1$
	public static String PackageCleanupListener_CLEANING_UP_RESTORE_MAPPING_FILE_LOG_MSG;
	public static String PackageCleanupListener_CLEANING_UP_EXCLUDE_SHIP_LIST_FILE_LOG_MSG;
	public static String PackageCleanupListener_CLEANING_UP_INCLUDE_SHIP_LIST_FILE_LOG_MSG;
	public static String PackageCleanupListener_CLEANING_UP_PACKAGE_DIR_LOG_MSG;
	public static String PackageCleanupListener_CLEANING_UP_WORK_ITEM_SHIPLIST_LOG_MSG;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; callers only read the static fields.
	 */
	private Messages() {
	}
}
