/*
 * Looks up localized text for the validity service in one properties bundle, either through the
 * shared client lookup helper or directly from the bundle loaded once when the class initializes.
 */
package com.ibm.team.repository.service.internal.validity.nls;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.repository.service.internal.validity.nls.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);
    
    private Messages() {
    }

    public static String getClientString(String key) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
    
    /**
     * A missing key does not throw; "foo" comes back as "!foo!", so the gap shows in output.
     */
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
