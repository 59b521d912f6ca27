package com.ibm.team.integration.reporting.model.messages;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.reporting.common.messages.ClientMessages;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Internationalized version of String constants.
 * 
 */
public class DWMetaModelMessages {

    /** The Constant BUNDLE_NAME. */
    private static final String BUNDLE_NAME = "com.ibm.team.integration.reporting.model.messages.DWmessages";

    /** The resource bundle. */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Instantiates a new DW meta model messages.
     */
    private DWMetaModelMessages() {
    }

    /**
     * Gets the string.
     * 
     * @param key the key
     * @return the string, or null if the key is missing
     */
    public static String getString(String key) {
        // A call with only a key binds to this overload, not the varargs one, because Java prefers
        // a fixed-arity match. So a missing key yields null here but "!key!" below.
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Gets the string.
     * 
     * @param key the key
     * @param params the params
     * @return the string
     */
    public static String getString(String key, String... params) {
        try {
            String s = RESOURCE_BUNDLE.getString(key);
            // Placeholders are filled from params in order. For example, "Found {0} of {1}" with
            // ("3", "5") gives "Found 3 of 5". A single quote in the bundle text acts as a quote
            // mark, so a literal apostrophe must be written twice.
            return MessageFormat.format(s, (Object[]) params);
        } catch (MissingResourceException e) {
            // A missing key comes back wrapped, e.g. "!RelatedInverseProperty!", so the gap shows
            // in the output and nothing is thrown.
            return '!' + key + '!';
        }
    }

    /**
     * Gets the client string.
     * 
     * @param req the req
     * @return the client string
     */
    public static String getClientString(String key, HttpServletRequest req) {
        // check on the client's language first
        return ClientMessages.getString(SGSMessages.class, BUNDLE_NAME, key, ClientMessages.getLocales(req));
    }

    /**
     * Gets the client string.
     * 
     * @param locales the locales
     * @return the client string
     */
    public static String getClientString(String key, Enumeration<Locale> locales) {
        return ClientMessages.getString(DWMetaModelMessages.class, BUNDLE_NAME, key, locales);
    }

    /**
     * Gets the client string.
     * 
     * @param locale the locale
     * @return the client string
     */
    public static String getClientString(String key, Locale locale) {
        // Vector is used for its elements() method, which returns the Enumeration the other
        // overload takes. It holds just this one locale.
        Vector<Locale> locales = new Vector<Locale>();
        locales.add(locale);

        return getClientString(key, locales.elements());
    }

    /**
     * Gets the client string.
     * 
     * @param locale the locale
     * @return the client string
     */
    public static String getClientString(String key, Locale locale,Object... args) {
        return ClientMessages.getClientString(key,  BUNDLE_NAME, locale, args);        
    }

    // PROPERTY KEYS
    public static String RelatedInverseProperty = "RelatedInverseProperty"; 
}
