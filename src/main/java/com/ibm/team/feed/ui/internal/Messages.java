/*
 * Localized UI strings for the feed UI, loaded through Eclipse NLS. When the class is first
 * initialized, the static block calls NLS.initializeMessages, which fills each public static
 * String field from the properties bundle entry whose key equals the field name. Fields are
 * grouped by name prefix, and a renamed field needs its key renamed in the same way.
 */
package com.ibm.team.feed.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Resolved like a class name, so it points to messages.properties in this package, with locale
	 * variants such as messages_de.properties chosen for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.feed.ui.internal.messages"; //$NON-NLS-1$

	/**
	 * Keys under the ColorDefinitions prefix; each holds the display text for one color entry.
	 */
	public static String ColorDefinitions_PANES_GRAY;
	public static String ColorDefinitions_WARM_GRAY;
	public static String ColorDefinitions_FIRE_ORANGE;
	public static String ColorDefinitions_OCHRE_GREEN;
	public static String ColorDefinitions_NAVY_BLUE;
	public static String ColorDefinitions_SEA_GREEN;
	public static String ColorDefinitions_SOFT_RED;
	public static String ColorDefinitions_INDIGO;
	public static String ColorDefinitions_VIOLET;
	public static String ColorDefinitions_TEAL_GREEN;
	public static String ColorDefinitions_BLACK;
	public static String ColorDefinitions_BLUE;
	public static String ColorDefinitions_GRAY;
	public static String ColorDefinitions_GRASS_GREEN;
	public static String ColorDefinitions_ORANGE;
	
	/**
	 * ON_DATE is a pattern whose {0} NewsHTMLGenerator fills with the formatted publish date;
	 * EMPTY_DESCRIPTION stands in when an item has no description.
	 */
	public static String NewsHTMLGenerator_ON_DATE;
	public static String NewsHTMLGenerator_NEWS_EMPTY_DESCRIPTION;

	public static String OpenNewsAction_UNEXPECTED_ERROR;
	public static String OpenNewsAction_PROBLEM_ON_OPEN;

	public static String OpenFeedAction_DATE_FROM_TO;
	public static String OpenFeedAction_NO_ITEMS;
	public static String OpenFeedAction_TIMELINE;
	
	public static String EditFeedComposite_URL_MISSING;
	public static String EditFeedComposite_INVALID_URL;
	public static String EditFeedComposite_UPDATE_INTERVAL_WARNING;
	public static String EditFeedComposite_UPDATE_INTERVAL_WARNING_SERVER_MINIMUM;
	public static String EditFeedComposite_USERNAME;
	public static String EditFeedComposite_PASSWORD;
	public static String EditFeedComposite_FEED_ALREADY_EXISTS;
	public static String EditFeedComposite_FEED_DEFAULT_TITLE;
	public static String EditFeedComposite_FEED_TITLE;
	public static String EditFeedComposite_FEED_AUTHENTICATION;
	public static String EditFeedComposite_FEED_LINK;
	public static String EditFeedComposite_FEED_REQUIRES_AUTHENTICATION;
	public static String EditFeedComposite_UPDATE_INTERVAL;
	public static String EditFeedComposite_RELOAD_FEED_ON_STARTUP;
	public static String EditFeedComposite_LOADING;
	public static String EditFeedComposite_DISPLAY_COLOR;
	public static String EditFeedComposite_GROUP_GENERAL;
	public static String EditFeedComposite_NEWS_LIMITS;
	public static String EditFeedComposite_MAX_NEWS_ITEMS;
	public static String EditFeedComposite_NEWS_LIMIT_MAX_NUMBER;
	public static String EditFeedComposite_NEWS_LIMIT_MAX_AGE;
	public static String EditFeedComposite_SETTINGS;
	public static String EditFeedComposite_UPDATE_FEED_AUTOMATICALLY;
	public static String EditFeedComposite_DAYS_TO_KEEP_NEWS;
	public static String EditFeedComposite_OVERRIDE_SERVER_CONFIGURATION;
	public static String EditFeedComposite_MORE;
	public static String EditFeedDialog_ADD_FEED_SUBSCRIPTION;
	public static String EditFeedDialog_EDIT_FEED;
	public static String EditFeedDialog_NO_TITLE;
	public static String OpenFeedsAggregatedAction_MERGED_FEEDS;
	public static String OpenFeedsAggregatedAction_DATE_FROM_TO;
	public static String OpenFeedsAggregatedAction_TIMELINE_NAME;
	public static String OpenFeedsAggregatedAction_NO_ITEMS_AVAILABLE;
	public static String DeleteSubscriptionAction_DELETE_FEED;
	public static String DeleteSubscriptionAction_DELETE_FEEDS;
	public static String DeleteSubscriptionAction_CONFIRM_DELETE_SINGLE;
	public static String DeleteSubscriptionAction_CONFIRM_DELETE_MULTI;
	
	public static String FeedHyperlinkHandler_OPENING_FEED;
	public static String FeedHyperlinkHandler_ERROR_RESOLVING_FEED;
	public static String FeedHyperlinkHandler_ERROR_OPENING_FEED;
	/**
	 * FeedStatusPropertyPage shows DESCRIPTION and STATUS as bold headings. LOADING_FAILED takes
	 * the last error's plain text as {0}, and DEFAULT_OK_STATUS is shown when there is no error.
	 */
	public static String FeedStatusPropertyPage_DESCRIPTION;
	public static String FeedStatusPropertyPage_STATUS;
	public static String FeedStatusPropertyPage_LOADING_FAILED;
	public static String FeedStatusPropertyPage_DEFAULT_OK_STATUS;
		
	public static String ShowFeedsDropDownAction_FEED_ENUMERATION;
	public static String ShowFeedsDropDownAction_SHOW_ALL_EVENTS;
	public static String ShowFeedsDropDownAction_INDICATE_UNREADCOUNT_FOR_FEED;
	public static String SubscriptionsDomainAdapter_CREATING_CONTENT;
	public static String SubscriptionsDomainAdapter_NO_ITEMS_RECEIVED;
	
	public static String OpenNewsAction_OPEN;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; the strings are reached only as static fields.
	 */
	private Messages() {
	}
}
