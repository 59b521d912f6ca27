/*
 * Looks up localized message strings in one bundle, either through ClientMessages or directly from
 * a bundle loaded once at class initialization. A missing key returns the key wrapped in
 * exclamation marks, so "title" yields "!title!".
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Some machinery to provide locale-sensitive message strings 
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.team.dashboard.service.internal.messages";
	
	/**
	 * Loaded in the default locale when the class initializes; a missing bundle fails class
	 * initialization.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	/**
	 * Passed to ClientMessages as the owner object for the lookup.
	 */
	private static final Messages SELF = new Messages();
	
	private Messages() {/* prevent direct instantiation */}
	
	public static String getClientString(String stringKey) {
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, stringKey);
		} catch (MissingResourceException e) {
			return '!' + stringKey + '!';
		}
	}
	
	public static String getServerString(String stringKey) {
		try {
			return RESOURCE_BUNDLE.getString(stringKey);
		} catch (MissingResourceException e) {
			return '!' + stringKey + '!';
		}
	}
		
}
