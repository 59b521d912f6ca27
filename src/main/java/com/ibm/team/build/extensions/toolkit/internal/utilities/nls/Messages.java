/*
 * Holds localized message strings as public static fields that Eclipse NLS fills from a properties
 * bundle when the class is first initialized. Callers read the fields directly, with no lookup
 * call.
 */
package com.ibm.team.build.extensions.toolkit.internal.utilities.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Externalizes strings for NLS support.
 *
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties file, resolved on the classpath; NLS looks up locale-specific
	 * variants from this name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.toolkit.internal.utilities.nls.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly, because NLS assigns values by field
	 * name; renaming a field without its key leaves the field unfilled.
	 */
	public static String BC_CACHE_CLEARED;
	public static String BC_CACHE_CREATED;
	public static String BC_CACHE_DELETED;
	public static String BC_INVALID_DATATYPE;

	public static String DBR_HEADER_TITLE;
	public static String DBR_HEADER_TOTAL;
	public static String DBR_HEADER_ARG00;
	public static String DBR_HEADER_ARG01;
	public static String DBR_HEADER_ARG02;
	public static String DBR_HEADER_ARG03;
	public static String DBR_HEADER_ARG04;
	public static String DBR_HEADER_ARG05;
	public static String DBR_HEADER_ARG06;
	public static String DBR_HEADER_ARG07;
	public static String DBR_HEADER_ARG08;
	public static String DBR_HEADER_ARG09;
	public static String DBR_HEADER_ARG10;
	public static String DBR_HEADER_ARG11;
	public static String DBR_HEADER_INCLUDE;
	public static String DBR_HEADER_EXCLUDE;
	public static String DBR_HEADER_FILTERS;
	public static String DBR_HEADER_BLDPRPS;
	public static String DBR_HEADER_BLDPROP;

	public static String DBS_DELETED_CONTINUE;
	public static String DBS_DELETED_NOTFOUND;
	public static String DBS_DELETED_PREVIEWS;
	public static String DBS_DELETED_RECAPPED;
	public static String DBS_DELETED_SNAPSHOT;
	public static String DBS_ERROR_LOADER_FAILED;
	public static String DBS_ERROR_SCM_UNDEFINED;
	public static String DBS_ERROR_TYPE_NOTFOUND;
	public static String DBS_ERROR_WKSP_NOTFOUND;
	public static String LBE_LOADER_FAILED_ITEM_TASK;
	public static String LBE_LOADER_FAILED_ITEM_TYPE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * Private so callers use the static fields rather than creating instances.
	 */
	private Messages() {
	}
}
