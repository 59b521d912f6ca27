/*
 * Holds the localized strings of the dialog package. The static block has NLS fill each public
 * static String field from the properties bundle named by BUNDLE_NAME, matching fields to keys by
 * name. A field whose key is absent gets a placeholder message instead of a real value.
 */
package com.ibm.team.enterprise.metadata.ui.query.dialog;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name looked up on the class path; NLS chooses locale-specific variants of the file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.query.dialog.messages";
    public static String SelectAttributeDialog_TITLE;
    public static String SelectAttributeDialog_DESCRIPTION;
    public static String SelectAttributeDialog_INVALID_SELECTION;
    public static String SelectAttributeDialog_ADD_BUTTON;
    public static String SelectAttributeDialog_EDIT_BUTTON;
    public static String SelectAttributeDialog_REMOVE_BUTTON;
    public static String SelectAttributeDialog_SHOW_BUILT_IN;
    public static String SelectAttributeDialog_SHOW_CUSTOM;
    public static String SelectAttributeDialog_SHOW_SCANNER;
    public static String SelectAttributeDialog_GROUP_BY_NAMESPACE;
    public static String SelectAttributeDialog_REMOVE_ATTRIBUTE_TITLE;
	public static String SelectAttributeDialog_REMOVE_ATTRIBUTE_CONFIRM;
	public static String SelectAttributeDialog_REMOVE_ATTRIBUTE_CONFIRM2;
    public static String StreamLabelProvider_STREAM_WITH_PROJECT_AREA;
	public static String StreamSelectionDialog_TITLE;
	public static String StreamSelectionDialog_DESCRIPTION;
	public static String StreamSelectionDialog_SHOW_ALL_STREAMS;
	public static String StreamSelectionDialog_SHOW_STREAMS_IN_PROJECT_AREA;
	public static String StreamSelectionDialog_JOB_FETCH_PROCESS_AREAS;
	
	static {
		// Runs once when the class is first loaded, so the fields are set before any caller reads
		// them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
