/*
 * Formats a message pattern with arguments, using Eclipse NLS.bind when that OSGi class can be
 * loaded and java.text.MessageFormat otherwise; the choice is made once, in the static
 * initializer.
 */
package com.ibm.team.rmm.client.oauth.internal.osgi;

import java.text.MessageFormat;

import org.eclipse.osgi.util.NLS;

public class NlsHelper {

    public static String bind(String pattern, Object... params) {
        if(nlsInstance != null) {
            return nlsInstance.bind(pattern, params);
        } else {
            return MessageFormat.format(pattern, params);
        }
    }

    /**
     * Null only when constructing NlsInstance threw NoClassDefFoundError.
     */
    private static NlsInstance nlsInstance;

    // Falls back to MessageFormat when the OSGi NLS class is unavailable.
    static {
        try {
            nlsInstance = new NlsInstance();
        } catch(NoClassDefFoundError e) {
            nlsInstance = null;
        }
    }

    /**
     * Isolates the NLS reference so that its absence is caught while this class is constructed.
     */
    private static final class NlsInstance {

        public String bind(String pattern, Object... params) {
            return NLS.bind(pattern, params);
        }
    }
}
