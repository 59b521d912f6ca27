/*
 * Looks up localized strings from one resource bundle, either directly through a bundle loaded
 * once at class initialization or by handing the bundle name and a private singleton to the client
 * and process-area message helpers; the two lookups that catch a missing key return a marked key
 * instead of failing.
 */
package com.ibm.team.build.internal.service;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.service.ProcessAreaMessages;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.service.messages"; //$NON-NLS-1$

	/**
	 * If the bundle cannot be found, getBundle throws here and the class fails to initialize.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(Messages.BUNDLE_NAME);

	private static final Messages SELF = new Messages();
	
	private Messages() {
	}

	public static String getClientString(String key) {
	    try {
            return ClientMessages.getString(SELF, BUNDLE_NAME, key);
        } catch (MissingResourceException e) {
            // A missing key yields a visible marker rather than an exception, so key "foo" gives
            // "!foo!".
            return '!' + key + '!';
        }
	}
	
	/**
	 * Retrieves the specified resource string from the server.
	 * 
	 * @param key The resource name.
	 * @return The string.
	 */
	public static String getServerString(String key) {
		try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
	}
	
	public static String getProcessAreaString(String key, IProcessAreaHandle context, IRepositoryItemService itemService) {
	    // Nothing is caught here, so any exception from the helper reaches the caller.
	    return ProcessAreaMessages.getString(SELF, BUNDLE_NAME, key, context, itemService);
	}
}
