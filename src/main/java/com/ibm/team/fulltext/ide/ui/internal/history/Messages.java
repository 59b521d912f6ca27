/*
 * Holds the localized strings for the history search dialog as public static fields. NLS fills
 * them from the messages properties bundle when the class first loads, and each field name matches
 * a key in that bundle.
 */
package com.ibm.team.fulltext.ide.ui.internal.history;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
    private static final String BUNDLE_NAME = "com.ibm.team.fulltext.ide.ui.internal.history.messages"; //$NON-NLS-1$

	private Messages() {
		// Do not instantiate
	}

	/**
	 * These fields are assigned by reflection from bundle keys of the same name, so renaming a
	 * field means renaming its key as well.
	 */
	public static String ArtifactHistorySearchDialog_TYPE_TO_SEARCH;
	public static String ArtifactHistorySearchDialog_PREVIOUS_CHOICES;
	public static String ArtifactHistorySearchDialog_SORT_BY_RELEVANCE;
	public static String ArtifactHistorySearchDialog_SORT_BY_DATE;
	public static String ArtifactHistorySearchDialog_N_RESULTS;
	public static String ArtifactHistorySearchDialog_SINGLE_RESULT;
	public static String ArtifactHistorySearchDialog_NOT_CONNECTED;
	public static String ArtifactHistorySearchDialog_CLEAR_HISTORY;
	public static String ArtifactHistorySearchDialog_CONFIRM_CLEAR_HISTORY_MSG;
	public static String ArtifactHistorySearchDialog_CONFIRM_CLEAR_HISTORY;
	public static String ArtifactHistorySearchDialog_REMOVE_FROM_HISTORY;
	public static String ArtifactHistorySearchDialog_TEAM_HISTORY_INFO;
	public static String ArtifactHistorySearchDialog_UPDATING_HISTORY;	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
