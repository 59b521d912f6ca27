/*
 * Localized strings for the favorites code: the static initializer fills each public static String
 * field from the bundle named by BUNDLE_NAME, matching keys to field names, and the private
 * constructor leaves only static use.
 */
package com.ibm.team.foundation.rcp.core.internal.favorites;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.foundation.rcp.core.internal.favorites.messages"; //$NON-NLS-1$

	public static String FavoritesManager_ADDING_ITEMS_FAVORITES;
	public static String FavoritesManager_DEFERRED_STORING;
	public static String FavoritesManager_FAVORITES;
	public static String FavoritesManager_FIRE_FAVORITES_CHANGE_EVENT_JOB_NAME;
	public static String FavoritesManager_RESOLVING_FAVORITES_MODEL;
	public static String FavoritesManager_UPDATING_FAVORITES_INFORMATION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
