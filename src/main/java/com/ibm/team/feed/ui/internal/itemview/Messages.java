/*
 * Holds the item view's localized strings; the static block has NLS fill each public static field
 * from the bundle entry whose key matches the field's name.
 */
package com.ibm.team.feed.ui.internal.itemview;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name; it names a properties resource and not a class.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.feed.ui.internal.itemview.messages"; //$NON-NLS-1$
	public static String FeedItemView_CHANGING_BUSY_STATE;
	public static String DefaultItemViewLabelProvider_CATEGORY;
	public static String DefaultItemViewLabelProvider_RELATION;
	public static String FeedItemViewUIAdvisor_MODIFIED_BY_ME;
	public static String FeedItemViewUIAdvisor_SEVERITY;
	public static String DefaultItemViewLabelProvider_MISSING_DOMAINADAPTER;
	public static String DefaultItemViewLabelProvider_NEWS_BIN;
	public static String ItemViewerContentProvider_REFRESH_FOR_UPDATE;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Fields are reached statically, so no instance is ever created.
	 */
	private Messages() {
	}
}
