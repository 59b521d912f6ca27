/*
 * Gives access to the client message bundle: keySet lists the key names of the bundle loaded once
 * at class initialisation, and getClientString looks a key up for a list of locales through
 * ClientMessages, passing the private SELF instance.
 */
package com.ibm.team.qp.internal.client.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.qp.internal.client.nls.messages";//$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static final Messages SELF = new Messages();
	
	public static String getClientString(String key, Enumeration<Locale> locales) {
		
		try {
			return ClientMessages.getString(SELF, BUNDLE_NAME, key, locales);
		} catch (MissingResourceException e) {
			// A key that can't be found comes back wrapped in exclamation marks, for example
			// "title" gives "!title!".
			return new StringBuilder(String.valueOf('!')).append(key).append('!').toString(); 
		}
	}
	
	public static Set<String> keySet() {
		return RESOURCE_BUNDLE.keySet();
	}
	
	// Do not instantiate
	private Messages() { }
	
}
