/*
 * Returns localized strings from a single bundle in two ways: getServerString reads a
 * ResourceBundle loaded once at class initialization, and getClientString goes through
 * ClientMessages with the singleton instance. A missing key yields "!key!" instead of an
 * exception.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.jfs.utils.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.process.internal.authoring.jfs.util.messages"; //$NON-NLS-1$

	/**
	 * Instance handed to ClientMessages.getString.
	 */
	private static final Messages SELF = new Messages();

	/**
	 * Loaded during class initialization; if the bundle is absent, getBundle throws and the class
	 * fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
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
