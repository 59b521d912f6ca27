/*
 * Resolves message keys against one resource bundle, for clients through CommonMessages and for
 * the server directly; a missing server key yields "!key!" unless it differs from an existing key
 * only by the "_NoId." prefix.
 */
package com.ibm.team.repository.service.internal.setup.processor.nls;

import com.ibm.team.repository.common.util.CommonMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.setup.processor.nls.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	public static String getClientString(String key) {
		return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
            checkForWrongKey(key);
			return '!' + key + '!';
		}
	}
    
    private static void checkForWrongKey(String key)
    {
        final String PREFIX = "_NoId.";
        boolean isWrong = key.startsWith(PREFIX);
        // Toggles the prefix, so "foo" is retried as "_NoId.foo" and "_NoId.bar" as "bar"; if the
        // retry finds a string, the RuntimeException escapes because only MissingResourceException
        // is caught.
        String newKey = isWrong?key.substring(PREFIX.length()):(PREFIX+key);
        try {
            RESOURCE_BUNDLE.getString(newKey);
            String msg = String.format("The message key \"%s\" is wrong.  It should be \"%s\".",key, newKey); 
            System.err.println(msg);
            throw new RuntimeException(msg);
        } catch (MissingResourceException e) {
            // ignore
        }
    }
    
	private Messages() {
	}
}
