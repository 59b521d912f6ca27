/*
 * Localized strings for the search view, filled in by Eclipse NLS when the class is first
 * initialized. Each public static String field takes the value of the key with the same name in
 * the bundle named by BUNDLE_NAME, so a field renamed without its key no longer matches its entry.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.messages"; //$NON-NLS-1$
	public static String LcsSearchResultsView_Baseline;
	public static String LcsSearchResultsView_CollapseAllAction;
	public static String LcsSearchResultsView_ExpandAllAction;
	public static String LcsSearchResultsView_RefreshActionLabel;
	public static String LcsSearchResultsView_RefreshActionTooltip;
	public static String LcsSearchResultsView_RefreshingSearchResultViewJobName;
	public static String LcsSearchResultsView_SearchViewTitleMulti;
	public static String LcsSearchResultsView_SearchViewTitleSingle;
	public static String LcsSearchResultsView_Snapshot;
	public static String LcsSearchResultsView_Stream;
	public static String LcsSearchResultsView_Workspace;
	/**
	 * Singular and plural words that the label provider inserts, with a count, into the
	 * UnassignedWorkItemEntryLabel pattern.
	 */
	public static String LcsSearchResultsViewTreeLabelProvider_ChangeSet;
	public static String LcsSearchResultsViewTreeLabelProvider_ChangeSets;
	public static String LcsSearchResultsViewTreeLabelProvider_ChangeSetsIncludedEntryLabel;
	public static String LcsSearchResultsViewTreeLabelProvider_ChangeSetsIncludedIndirectlyEntryLabel;
	public static String LcsSearchResultsViewTreeLabelProvider_ChangeSetsNotIncludedEntryLabel;
	public static String LcsSearchResultsViewTreeLabelProvider_IncludedByEntryLabel;
	public static String LcsSearchResultsViewTreeLabelProvider_UnassignedWorkItemEntryEmptyLabel;
	/**
	 * Bound with two arguments: the child count and one of the two words above.
	 */
	public static String LcsSearchResultsViewTreeLabelProvider_UnassignedWorkItemEntryLabel;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
