/*
 * Looks up localized strings for this package's messages bundle, loaded once when the class
 * initializes. Server strings are formatted with NLS.bind, and client strings are delegated to
 * ClientMessages.
 */
package com.ibm.team.repository.service.rename.rest.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Access and retrieve client and server messages
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.rename.rest.nls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * With no vars the bundle text is returned unformatted, so braces in it are left as they are.
     */
    public static String getServerString(String key, Object... vars) {
    	String value;
    	try {
			value = RESOURCE_BUNDLE.getString(key);
			if (vars.length > 0) {
				value = NLS.bind(value, vars);
			}
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, so callers always get a
			// non-null string instead of an exception.
			value = '!' + key + '!';
		}
    	return value;
    }
    
	public static String getClientString(String key) {
		String value = ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
		return value;
	}
}
