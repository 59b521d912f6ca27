/*
 * Resolves message keys in its own resource bundle, following the DW messages class but without a
 * formatting getString. The default-locale lookup returns null for a missing key. Client lookups
 * pass the bundle name and an enumeration of locales to ClientMessages.
 */
package com.ibm.team.integration.reporting.model.messages;

import com.ibm.team.integration.reporting.common.messages.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class LQEMetaModelMessages
{
    private static final String BUNDLE_NAME = "com.ibm.team.integration.reporting.model.messages.LQEmessages";//$NON-NLS-1$

    /**
     * The bundle is loaded once at class initialisation with the default locale, and a missing
     * bundle makes the class fail to initialise.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private LQEMetaModelMessages()
    {
    }

    public static String getString(final String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }

    /**
     * Find a client specific message (supporting browser languages)
     */
    public static String getClientString(final String key, HttpServletRequest request)
    {
        return ClientMessages.getString(com.ibm.team.integration.reporting.common.messages.SGSMessages.class, BUNDLE_NAME, key,
                ClientMessages.getLocales(request));
    }
    
    @SuppressWarnings("unchecked")
	public static String getClientString(final String key, Enumeration<Locale> localesEnum)
    {
        return ClientMessages.getString(LQEMetaModelMessages.class, BUNDLE_NAME, key, localesEnum);
    }

    public static String getClientString(final String key, Locale locale)
    {
        // A single locale becomes a one-element Enumeration through a Vector before the call is
        // delegated.
        Vector<Locale> v = new Vector<Locale>();
        v.add(locale);
        return getClientString(key, v.elements());
    }
    
}
