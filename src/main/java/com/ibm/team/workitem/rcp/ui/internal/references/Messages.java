/*
 * Holds localized strings for the reference bulk-edit dialog and the providers, loaded when the
 * class is first used. NLS fills each public static field from the bundle entry whose key matches
 * the field name.
 */
package com.ibm.team.workitem.rcp.ui.internal.references;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * This base name must match the properties bundle for the fields to receive their texts.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.references.messages"; //$NON-NLS-1$

	public static String ReferenceBulkEditDialog_ADD_REFERENCE_ACTION;
	public static String ReferenceBulkEditDialog_EDITOR_TITLE;
	public static String ReferenceBulkEditDialog_REMOVE_REFERENCE_ACTION;
	public static String ReferenceBulkEditDialog_TABLE_HEADER_ASSIGN_TO;
	public static String ReferenceBulkEditDialog_ASSIGN_TO_ALL_ACTION;
	public static String ReferenceBulkEditDialog_NO_CHANGES_INFO_STATUS;
	public static String ReferenceBulkEditDialog_VALUE_ASSIGN_TO_SOME;
	public static String ReferenceBulkEditDialog_VALUE_ASSIGN_TO_ALL;
	public static String ReferenceBulkEditDialog_ADDING_MULTIPLE_CHILDREN_WARNING;
	public static String ResourceReferenceProvider_ERROR_INITIALIZING_CALM_CACHE;
	public static String WorkItemReferenceProvider_ERROR_CREATING_REFERENCE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Has a private constructor because only the static fields are read, so no instances are
	 * created.
	 */
	private Messages() {
	}

}
