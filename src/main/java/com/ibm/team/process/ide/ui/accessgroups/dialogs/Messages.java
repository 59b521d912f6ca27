/*
 * Holds the localized strings for the access group dialogs. When the class loads, the static
 * initializer has NLS fill each public static String field from the properties bundle whose key
 * equals the field name. Fields are grouped by the dialog that uses them.
 */
package com.ibm.team.process.ide.ui.accessgroups.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings for access group dialog classes.
 *
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle. Every field below needs a matching key in it, or NLS
	 * supplies a missing-message text in place of a real value.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.process.ide.ui.accessgroups.dialogs.messages"; //$NON-NLS-1$

	// AccessGroupEditorDialog
	public static String AccessGroupEditorDialog_0;
	public static String AccessGroupEditorDialog_1;
	public static String AccessGroupEditorDialog_2;
	public static String AccessGroupEditorDialog_3;
	public static String AccessGroupEditorDialog_4;
	public static String AccessGroupEditorDialog_5;
	public static String AccessGroupEditorDialog_6;
	public static String AccessGroupEditorDialog_7;
	public static String AccessGroupEditorDialog_8;
	public static String AccessGroupEditorDialog_9;
	public static String AccessGroupEditorDialog_10;
	public static String AccessGroupEditorDialog_11;
	public static String AccessGroupEditorDialog_12;
	public static String AccessGroupEditorDialog_13;
	public static String AccessGroupEditorDialog_14;
	public static String AccessGroupEditorDialog_15;
	public static String AccessGroupEditorDialog_16;
	public static String AccessGroupEditorDialog_17;
	public static String AccessGroupEditorDialog_18;
	public static String AccessGroupEditorDialog_19;
	public static String AccessGroupEditorDialog_20;
	public static String AccessGroupEditorDialog_21;
	public static String AccessGroupEditorDialog_22;
	public static String AccessGroupEditorDialog_23;
	public static String AccessGroupEditorDialog_24;
	public static String AccessGroupEditorDialog_25;
	public static String AccessGroupEditorDialog_26;
	
	// AccessGroupSelectionDialog
	public static String AccessGroupSelectionDialog_0;
	public static String AccessGroupSelectionDialog_1;
	public static String AccessGroupSelectionDialog_2;
	public static String AccessGroupSelectionDialog_3;
	public static String AccessGroupSelectionDialog_4;
	public static String AccessGroupSelectionDialog_5;
	public static String AccessGroupSelectionDialog_6;
	public static String AccessGroupSelectionDialog_7;
	public static String AccessGroupSelectionDialog_8;
	public static String AccessGroupSelectionDialog_9;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated, since only its static fields are read.
	 */
	private Messages() {
	}
}
