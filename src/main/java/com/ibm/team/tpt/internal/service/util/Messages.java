package com.ibm.team.tpt.internal.service.util;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages in the properties bundle named after this package plus ".Messages". The bundle
 * is loaded statically, so a missing bundle fails class initialization.
 */
public class Messages {

	private Messages()
	{
		// Hidden constructor to prevent instantiation outside of this class
	}

	/**
	 * Singleton accessor.
	 */
	public static final Messages INSTANCE = new Messages();

	// Internal name of the resource bundle
	private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".Messages"; //$NON-NLS-1$

	// Location for resource bundle used by server
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);;

	/**
	 * Returns the message at the given key in the ResourceBundle.
	 *
	 * @param key
	 *            Message key to the desired message.
	 *
	 * @return The message string at the given key, or the key enclosed in
	 *         '!' if it is missing.
	 */
	public static String getString( String key ) {
		// A missing key comes back wrapped in '!' instead of throwing, so callers always get a
		// displayable string.
		try
		{
			// Use client version of method to get locale-specific message
			return ClientMessages.getString(INSTANCE, BUNDLE_NAME, key);
		}
		catch ( MissingResourceException e )
		{
			// For example, an absent key EXCEPTION yields "!EXCEPTION!", which keeps untranslated
			// keys visible in output.
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the message at the given key in the ResourceBundle.
	 * <p>
	 * This is a convenience method for server-side code. It bypasses the
	 * locale-specific ResourceBundle wrapper and always returns messages in
	 * the default locale.
	 *
	 * @param key
	 *            Message key to the desired message.
	 *
	 * @return The message string at the given key, or the key enclosed in
	 *         '!' if it is missing.
	 */
	public static String getServerString( String key ) {
		try
		{
			// Reads the bundle cached at class load, so the locale is the default in effect at
			// that time.
			return RESOURCE_BUNDLE.getString(key);
		}
		catch ( MissingResourceException e )
		{
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the resource bundle for the given locale.
	 */
	public ResourceBundle getResourceBundle(Locale locale) {
		// Looks the bundle up on every call; unlike the string getters, MissingResourceException
		// is not caught here.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale);
	}

	/**
	 * Gets hold of the resource bundle for this class. It is recommended that
	 * the <code>getResourceBundle(Locale locale)</code> method be used in
	 * preference where possible. This method always returns the default
	 * resource bundle, even if the locale is non-english.
	 *
	 * @return the resource bundle that this class is using.
	 * @see ResourceBundle
	 */
	public ResourceBundle getResourceBundle() {
		return RESOURCE_BUNDLE;
	}
	
	/**
	 * Collection of message keys.
	 */
	public static interface MSP_MESSAGES {
	
		/**
		 * Each value equals its constant name and must match a key in the properties file, or
		 * lookups return the '!'-wrapped key.
		 */
		public static final String INVALID_MSP_FILE_FOR_IMPORT = "INVALID_MSP_FILE_FOR_IMPORT";
		public static final String MORE_THAN_ONE_FILE_FOR_IMPORT = "MORE_THAN_ONE_FILE_FOR_IMPORT";
		public static final String CATEGORY_NOT_DEFINED = "CATEGORY_NOT_DEFINED";
		public static final String CONSTRAINTS_NOT_DEFINED = "CONSTRAINTS_NOT_DEFINED";
		public static final String SUMMARY_WORK_ITEMS_CREATED = "SUMMARY_WORK_ITEMS_CREATED";
		public static final String SUMMARY_IMPORT_SUCESSFUL = "SUMMARY_IMPORT_SUCESSFUL";
		public static final String SUMMARY_IMPORT_NOT_SUCESSFUL = "SUMMARY_IMPORT_NOT_SUCESSFUL";
		public static final String EXCEPTION = "EXCEPTION";
		public static final String SUMMARY_FP_PROJECT_AREA_CREATED = "SUMMARY_FP_PROJECT_AREA_CREATED";
		public static final String SUMMARY_FP_RELEASE_PLAN_CREATED = "SUMMARY_FP_RELEASE_PLAN_CREATED";
		public static final String SAVE_FILE_CONTENT_FAILED = "SAVE_FILE_CONTENT_FAILED";
	}
}
