/*
 * Loads the preview package's localized strings. The static block binds each public static String
 * field to the same-named key in the bundle and also keeps the ResourceBundle for lookups by key.
 */
package com.ibm.team.calm.foundation.rcp.ui.internal.preview;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.calm.foundation.rcp.ui.internal.preview.messages"; //$NON-NLS-1$
    private static final ResourceBundle RESOURCE_BUNDLE;
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME); 
    }
    private Messages() {}
    /**
     * Looks a key up directly in the bundle. A missing key comes back wrapped in exclamation
     * marks, so "abc" yields "!abc!".
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    public static String ResourceReferenceDomainAdapter_LOADING_INFORMATION;
    public static String ResourceReferenceDomainAdapter_F2_LOGIN;
    public static String ResourceReferenceDomainAdapter_F2_LOGIN_HOST;
}
