/*
 * Looks up localized message strings from one properties-backed resource bundle. Server-side
 * lookups read the bundle loaded once at class initialization for the default locale. A missing
 * key yields the key wrapped in exclamation marks, but only after checkForWrongKey has checked
 * whether the key exists with or without the "_NoId." prefix. Client-side lookups delegate to
 * ClientMessages with this class and BUNDLE_NAME, taking locales from an HTTP request, an explicit
 * locale enumeration, or neither.
 */
package com.ibm.team.lpa.common.internal.nls;

import com.ibm.team.lpa.common.util.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;

@SuppressWarnings("nls")
public class Messages {
    public static final String BUNDLE_NAME = "com.ibm.team.lpa.common.internal.nls.messages"; //$NON-NLS-1$

    /**
     * Loaded during class initialization; if getBundle cannot find the bundle it throws, and the
     * class fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     *
     * @param key the name of a resource in messages.properties
     * @return a String representation of a resource in messages.properties or '!key!' if the resource was not found
     */
    public static String getServerString(String key) {
    	try {
    		return RESOURCE_BUNDLE.getString(key);
    	}
    	catch (MissingResourceException e) {
			// This call can throw a RuntimeException instead of returning, so a key with a
			// mismatched prefix is reported at once rather than shown as a placeholder.
			checkForWrongKey(key);
    		return '!' + key + '!';
    	}
    }

    public static String getClientString(String key, final HttpRequest request) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, request);
    }
    
    public static String getClientString(String key) {
    	try {
    		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    	}
    	catch (MissingResourceException e) {
    		return '!' + key + '!';
    	}
    }

    public static String getClientString(String key, final Enumeration<Locale> locales) {
    	return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, locales);
    }

    /*
     * Fails loudly when the key only exists with (or without) the "_NoId." prefix.
     */
    private static void checkForWrongKey(String key) {
    	String nokey = "_NoId.";
		// For example, "_NoId.Foo" is checked as "Foo", and "Foo" is checked as "_NoId.Foo".
		boolean noKey = key.startsWith(nokey );
		String correctKey = noKey ? key.substring(nokey.length()) : new StringBuilder()
				.append(nokey).append(key).toString();
		try {
			// If this lookup succeeds, the alternative key exists, so the original key is reported
			// and rejected; if it fails, the catch below swallows the miss and the caller returns
			// the placeholder.
			RESOURCE_BUNDLE.getString(correctKey);
			String msg = String.format("The message key \"%s\" is wrong.  It should be \"%s\".", key, correctKey);
			System.err.println(msg);
			throw new RuntimeException(msg);
		}
		catch (MissingResourceException e1) {
		}
	}

    public static String getClientString(String key, HttpServletRequest request) {
		return ClientMessages.getString(Messages.class, BUNDLE_NAME, key, ClientMessages.getLocales(request));
	}

	private Messages() {
    }

}
