/*
 * Looks up message text from one resource bundle, either directly through a ResourceBundle loaded
 * at class initialization or through ClientMessages with this class's single instance. Both
 * lookups turn a missing key into the key wrapped in exclamation marks, so key X yields !X!
 * instead of an exception.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import com.ibm.team.process.internal.jfs.utils.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.jfs.model.messages"; //$NON-NLS-1$

	private static final Messages SELF = new Messages();

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages(){
		//prevent instantiation
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	public static String getClientString(String key) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
