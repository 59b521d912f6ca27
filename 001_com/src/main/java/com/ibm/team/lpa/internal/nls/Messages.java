package com.ibm.team.lpa.internal.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	public static final String BUNDLE_NAME = "com.ibm.team.lpa.internal.nls.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes; if the bundle cannot be found, the first use of
	 * Messages fails with ExceptionInInitializerError.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * The constants below are bundle keys, not display text; resolve them through getServerString.
	 */
	public static final String LpaApplication_Label = "LpaApplication_Label"; //$NON-NLS-1$

	public static final String LpaEvents_LpaEventDispatcher = "LpaEvents_LpaEventDispatcher"; //$NON-NLS-1$

	public static final String LpaEvents_RegisteredHandler = "LpaEvents_RegisteredHandler"; //$NON-NLS-1$

	public static final String LpaEvents_UnegisteredHandler = "LpaEvents_UnegisteredHandler"; //$NON-NLS-1$

	public static final String LpaEvents_DispatchingEvent = "LpaEvents_DispatchingEvent"; //$NON-NLS-1$

	public static final String LpaIndexer_Label = "LpaIndexer_Label"; //$NON-NLS-1$

	public static final String FeedPoller_Label = "FeedPoller_Label"; //$NON-NLS-1$

	public static final String ApplicationCollection_Label = "ApplicationCollection_Label"; //$NON-NLS-1$

	public static final String LpaVerbs_Added_Label = "LpaVerbs_Added_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Archived_Label = "LpaVerbs_Archived_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Completed_Label = "LpaVerbs_Completed_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Created_Label = "LpaVerbs_Created_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Deleted_Label = "LpaVerbs_Deleted_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Destroyed_Label = "LpaVerbs_Destroyed_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Initialized_Label = "LpaVerbs_Initialized_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Removed_Label = "LpaVerbs_Removed_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Retrieved_Label = "LpaVerbs_Retrieved_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Started_Label = "LpaVerbs_Started_Label"; //$NON-NLS-1$
	public static final String LpaVerbs_Updated_Label = "LpaVerbs_Updated_Label"; //$NON-NLS-1$

	/**
	 * Get a server string. If the key is missing from the bundle, the key
	 * wrapped in '!' is returned.
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException ex) {
			// May throw instead of returning the fallback, so a key that is off only by the
			// "_NoId." prefix is not hidden.
			checkForWrongKey(key);
			// For key "Foo" this returns "!Foo!", which makes a missing entry visible in the
			// output.
			return new StringBuilder().append('!').append(key).append('!').toString();
		}

	}

	/**
	 * Throws if the key with the "_NoId." prefix added or removed exists in
	 * the resource bundle, since the caller then used the wrong key.
	 */
	private static void checkForWrongKey(String key) {
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean prefixExists = key.startsWith(prefix);
		// "_NoId.Foo" becomes "Foo", and "Foo" becomes "_NoId.Foo".
		String newKey = prefixExists ? key.substring(prefix.length()) : new StringBuilder().append(prefix).append(key).toString();
		try {
			RESOURCE_BUNDLE.getString(newKey);

			String error = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, newKey); //$NON-NLS-1$
			System.err.println(error);
			// A RuntimeException is not a MissingResourceException, so the catch below does not
			// swallow it.
			throw new RuntimeException(error);
		} catch (MissingResourceException e2) {
			// the alternative key is missing as well, so there is nothing to report
		}
	}

	private Messages() {
		// exists only to defeat instantiation.
	}
}
