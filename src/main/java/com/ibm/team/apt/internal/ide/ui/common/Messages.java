/*
 * Localized strings for this package, loaded through Eclipse NLS. When the class loads, the static
 * initializer fills each public static String field from the bundle key with the same name.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle, which must match the bundle's location on the classpath.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.common.messages"; //$NON-NLS-1$

	/**
	 * Private because only the static fields are used.
	 */
	private Messages() {
		// Do not instantiate
	}

	/**
	 * Two-argument pattern that OutplaceLocationMarker applies repeatedly to join reasons.
	 */
	public static String OutplaceLocationMarker_REASON_CONCATENATION;
	public static String SaveProblemDialog_COLUMN_DESCRIPTION;
	public static String SaveProblemDialog_TITLE;
	public static String SaveProblemDialog_MESSAGE;
	public static String SaveProblemDialog_BUTTON_OPEN;
	public static String SaveProblemDialog_BUTTON_SELECT;
	public static String SaveConflictDialog_MESSAGE;
	public static String SaveConflictDialog_TITLE;
	public static String SaveConflictDialog_COLUMN_ID;
	public static String SaveConflictDialog_COLUMN_LAST_MODIFIED_BY;
	public static String SaveConflictDialog_COLUMN_SUMMARY;
	public static String SaveConflictDialog_BUTTON_REFRESH;
	public static String SaveConflictDialog_BUTTON_MERGE;
	public static String ResortItemsAction_LABEL;
	public static String SaveConflictItem_CONTRIBUTOR_NAME_LOADING_FAILED;
	public static String SaveConflictItem_CONTRIBUTOR_NAME_LOADING;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
