/*
 * Looks up message texts for keys in one resource bundle. Server-side lookups use a copy of the
 * bundle loaded once with the default locale. Client lookups go through ClientMessages with the
 * caller's locales, and a request or a single Locale is first turned into an Enumeration of
 * locales.
 */
package com.ibm.team.integration.reporting.model.messages;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.reporting.common.messages.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class DWMetaModelMessages
{

    private static final String BUNDLE_NAME = "com.ibm.team.integration.reporting.model.messages.DWmessages";//$NON-NLS-1$

    /**
     * Enumeration over a single locale.
     */
    private static class LocaleEnumeration implements Enumeration<Locale>
    {
        /**
         * The flag starts true and nextElement clears it, so iterating yields the one locale
         * exactly once.
         */
        private boolean more = true;
        private Locale locale;

        public LocaleEnumeration(Locale locale)
        {
            super();
            this.locale = locale;
        }

        public boolean hasMoreElements()
        {
            return more;
        }

        public Locale nextElement()
        {
            more = false;
            return this.locale;
        }
    }

    /**
     * The bundle is loaded during class initialisation with the default locale. If it cannot be
     * found, getBundle throws and the class fails to initialise.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);
    
    
    
    
    public static String RelatedInverseProperty = "RelatedInverseProperty"; //$NON-NLS-1$

    private DWMetaModelMessages()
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
            // A missing key yields null here, so callers must handle a null result.
            return null;
        }
    }
    
    public static String getString(final String key, String... substitutions)
    {
    	try 
        {
    		final String message = RESOURCE_BUNDLE.getString(key);			
			// Placeholders such as {0} are filled from substitutions in order. The cast passes the
			// array as the varargs itself rather than as a single element.
			return MessageFormat.format(message, (Object[]) substitutions);
        
        }
        catch (MissingResourceException e)
        {
            // On a missing key the key is returned between exclamation marks, so "Foo" comes back
            // as "!Foo!" instead of null and the gap shows in the output.
            final StringBuilder result = new StringBuilder();
            result.append('!');
            result.append(key);
            result.append('!');
            return result.toString();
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
        return ClientMessages.getString(DWMetaModelMessages.class, BUNDLE_NAME, key, localesEnum);
    }

    public static String getClientString(final String key, Locale locale)
    {
        // Wraps the single locale in a Vector to obtain an Enumeration for the overload above.
        Vector<Locale> v = new Vector<Locale>();
        v.add(locale);
        return getClientString(key, v.elements());
    }
    
    public static String getClientString(final String key, Locale locale, Object... objects )
    {
        return ClientMessages.getString(com.ibm.team.integration.reporting.common.messages.SGSMessages.class, BUNDLE_NAME, key, new LocaleEnumeration(locale), objects);
    }

}
