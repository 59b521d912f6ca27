/*
 * Holds the localized message strings for these tasks. Each public static field is filled by
 * NLS.initializeMessages from the properties bundle whose key matches the field name, when the
 * class is first loaded. Callers read the fields directly and format them with NLS.bind.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. It must stay in step with the bundle file's location.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.messages"; //$NON-NLS-1$

	public static String CREATE_RES_DEF;

	public static String CREATE_RES_DEFS_DESCRIPTION;

	public static String CREATE_SEARCH_PATH;

	public static String CREATE_SEARCH_PATHS_DESCRIPTION;

	public static String CREATE_TRANSLATOR;

	public static String DELETE_SEARCH_PATH;

	public static String DELETING_ALL_RES_DEFS;

	public static String DELETING_ALL_SEARCH_PATHS;

	public static String INVALID_USAGE_TYPE;

	public static String NOT_IBMI_PROJECT;

	public static String PROJECT_FILE_NOT_FOUND;

	public static String PROJECT_FILE_NOT_READABLE;

	public static String RES_DEF_FOUND;

	public static String RES_DEF_FOUND_FOR_OBJECT_LIB;

	public static String RES_DEF_FOUND_FOR_SEARCH_PATH;

	public static String RES_DEF_FOUND_FOR_SOURCE_LIB;

	public static String RES_DEF_NOT_FOUND_FOR_OBJECT_LIB;

	public static String RES_DEF_NOT_FOUND_FOR_SEARCH_PATH;

	public static String RES_DEF_NOT_FOUND_FOR_SOURCE_LIB;

	public static String SAME_RES_DEF_FOUND;

	public static String SAME_RES_DEF_FOUND_IN_THIS_PROJECT_AREA;

	public static String SAME_SEARCH_PATH_FOUND;

	public static String SAME_SEARCH_PATH_FOUND_IN_THIS_PROJECT_AREA;

	public static String SAME_TRANSLATOR_FOUND;

	public static String SAME_TRANSLATOR_FOUND_IN_THIS_PROJECT_AREA;

	public static String SEARCH_PATH_FOUND;

	public static String TRANSLATOR_FOUND;

	public static String UPDATING_EXISTING_SEARCH_PATH;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * The private constructor keeps this class from being created outside itself. It is used only
	 * for its static fields.
	 */
	private Messages() {
	}
}
