package com.ibm.team.integration.reporting.common.messages;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper functions to retrieve client messages that take the client locale into account.
 * 
 */
public class ClientMessages
{
    /**
     * Yields its single locale exactly once, even when that locale is null. getStr skips a null
     * locale, so a null locale falls through to the English lookup.
     */
    private static class LocaleEnumeration implements Enumeration<Locale> {
        private boolean more = true;
        private Locale locale;

        public LocaleEnumeration(Locale locale) {
            this.locale = locale;
        }

        @Override
        public boolean hasMoreElements() {
            return more;
        }

        @Override
        public Locale nextElement() {
            more = false;
            return locale;
        }
    }

    private static Log _log = LogFactory.getLog(ClientMessages.class);

    /** {0} contains a translated string of the missing resource bundle. */
    private static final String MISSING_BUNDLE = "!Missing bundle {0}!"; //$NON-NLS-1$
    /** {0} contains the missing resource bundle key. */
    private static final String MISSING_KEY = "!{0}!"; //$NON-NLS-1$
    
    /**
     * Runs only after a key is missing. If the key with the "_NoId." prefix toggled does exist,
     * this throws instead of letting the "!key!" placeholder through. Example: "a.b" missing but
     * "_NoId.a.b" present throws.
     */
    private static void checkForWrongKey(String key, ResourceBundle resourceBundle)
    {
        String prohibitPart = "_NoId."; //$NON-NLS-1$
        boolean prohibit = key.startsWith(prohibitPart);
        String correctKey = prohibit ? key.substring(prohibitPart.length()) : prohibitPart + key;

        try
        {
            resourceBundle.getString(correctKey);
        }
        catch (MissingResourceException e)
        {
            // Everything is fine since the right key wasn't found
            return;
        }

        String msg = String.format("The message key \"%s\" is wrong. It should be \"%s\".", key, correctKey); //$NON-NLS-1$$
        throw new RuntimeException(msg);
    }
    
    /**
     * Returns the object itself if it is a class, otherwise its runtime class.
     * 
     * @param object the object to get the class of
     * @return the class of "object"
     */
    @SuppressWarnings("deprecation")
    private static Class<?> getClass(Object object)
    {
        Class<?> clazz;

        if (object instanceof Class<?>)
        {
            clazz = (Class<?>) object;
        }
        else
        {
            clazz = object.getClass();
        }

        return clazz;
    }

    /**
     * Values are weak, so a LocaleLookupClassLoader can be collected and later recreated; any
     * prefix set on the old instance is then gone.
     */
    private static Map<ClassLoader, WeakReference<LocaleLookupClassLoader>> cache = new WeakHashMap<ClassLoader, WeakReference<LocaleLookupClassLoader>>();

    /**
     * A ClassLoader argument is used as is; any other object supplies its class's loader. A null
     * object throws NullPointerException in getClass.
     */
    private static ClassLoader getClassLoader(Object object, String prefix)
    {
        ClassLoader classLoader;

        if (object instanceof ClassLoader)
        {
            classLoader = (ClassLoader) object;
        }
        else
        {
            Class<?> clazz = getClass(object);

            classLoader = clazz.getClassLoader();
        }

        LocaleLookupClassLoader result;
        // LocaleLookupClassLoaders are cached per class loader
        synchronized (cache)
        {
            WeakReference<LocaleLookupClassLoader> ref = cache.get(classLoader);
            result = ref == null ? null : ref.get();
            
            if (ref == null || result == null)
            {
                result = new LocaleLookupClassLoader(classLoader, prefix);
                cache.put(classLoader, new WeakReference<>(result));
            }
            
            // The first non-null prefix sticks. A later call with a different prefix does not
            // replace it.
            if (result.getPrefix() == null && prefix != null)
            {
                result.setPrefix(prefix);
            }
        }
        return result;

        
    }

    /**
     * Fresh one-element enumeration each call, because callers consume it.
     */
    private static Enumeration<Locale> getDefaultLocales()
    {
        Locale locale = Locale.getDefault();
        Set<Locale> singleton = Collections.singleton(locale);
        Enumeration<Locale> enumeration = Collections.enumeration(singleton);

        return enumeration;
    }

    /**
     * Retrieves a message from the English translation file of the given resource bundle.
     *
     * @param object
     *            information to determine the {@link ClassLoader} of {@code bundle}
     * @param bundle
     *            resource bundle
     * @param key
     *            message key
     * @param substitutions
     *            arguments for {0}, {1}, ...
     * @return the message text from the resource bundle or an appropriate error message
     */
    private static String getEnglishString(Object object, String bundle, String key, Object... substitutions)
    {
        // The English string cannot be prefixed
        ClassLoader classLoader = getClassLoader(object, null);
        String result;
       
        try
        {
            // Only getBundle can throw MissingResourceException here, because getMessage handles a
            // missing key itself.
            ResourceBundle b = ResourceBundle.getBundle(bundle, Locale.ENGLISH, classLoader);
            result = getMessage(key, b, substitutions);
        }
        catch (MissingResourceException e)
        {
            result = getMissingBundleMessage(bundle);
        }

        return result;
    }

    private static String getEnglishString(Object object, String bundle, String key)
    {
        // The English string cannot be prefixed
        ClassLoader classLoader = getClassLoader(object, null);
        String result;

        try
        {
            ResourceBundle b = ResourceBundle.getBundle(bundle, Locale.ENGLISH, classLoader);
            result = getMessage(key, b);
        }
        catch (MissingResourceException e)
        {
            result = getMissingBundleMessage(bundle);
        }

        return result;
    }

    /**
     * Retrieves the locales from the given request. If the request is null or the getLocales()
     * method triggers an exception then a list with only the system defined default locale will be
     * returned.
     *
     * @param request
     *            The request to retrieve the locales from.
     * @return The locales for the request.
     */
    public static Enumeration<Locale> getLocales(HttpServletRequest request)
    {
        Enumeration<Locale> locales;

        if (request == null)
        {
            locales = ClientMessages.getDefaultLocales();
        }
        else
        {
            try
            {
                // Some containers throw here for a request that is no longer usable; the server
                // locale is used instead.
                locales = request.getLocales();
            }
            catch (NullPointerException e)
            {
                // getAndSet makes the info line appear at most once per class load, even with
                // concurrent callers.
                if (!WAS_NPE_LOGGED.getAndSet(true))
                {
                    // Log the stack trace only for debugging
                    _log.info("Unable to determine client locale, falling back to server locale"); //$NON-NLS-1$
                    _log.debug(e);
                }

                locales = ClientMessages.getDefaultLocales();
            }
        }

        return locales;
    }

    /**
     * {@code false} until the NullPointerException in {@link #getLocales(HttpServletRequest)} has been logged once, then <code>true</code>.
     */
    private static final AtomicBoolean WAS_NPE_LOGGED = new AtomicBoolean(false);

	private static String getMessage(String key, ResourceBundle resourceBundle) {
		String msg;
		try {
			msg = resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key, resourceBundle);
			// Missing key gives a placeholder, e.g. "a.b" becomes "!a.b!", rather than null or an
			// exception.
			msg = MessageFormat.format(MISSING_KEY, key);
		}
		return msg;
	}

	/**
	 * Only found strings pass through MessageFormat. Here single quotes in bundle text act as
	 * escapes, unlike the overload without substitutions, which returns the text raw.
	 */
	private static String getMessage(String key, ResourceBundle resourceBundle, Object... substitutions) {
		String msg;
		try {
			msg = resourceBundle.getString(key);
			msg = MessageFormat.format(msg, substitutions);
		} catch (MissingResourceException e) {
			checkForWrongKey(key, resourceBundle);
			msg = MessageFormat.format(MISSING_KEY, key);
		}
		return msg;
	}

    private static String getMissingBundleMessage(String bundle)
    {
        String result = MessageFormat.format(MISSING_BUNDLE, bundle);

        return result;
    }

    /**
     * Gets the text of a string or, if this fails, from the English translation file of the given bundle
     *
     * @param classLoaderObject
     *            information to determine the {@link ClassLoader} of {@code bundle}
     * @param bundle
     *            resource bundle
     * @param key
     *            message key
     * @param locales
     *            the locales to search for the string text
     * @param substitutions
     *            arguments for {0}, {1}, ...
     * @return the message text from the resource bundle or appropriate error message
     */
    public static String getString(Object classLoaderObject, String bundle, String key, Enumeration<Locale> locales, Object... substitutions)
    {
        return getStr(classLoaderObject, bundle, key, locales, null, substitutions);
    }

    public static String getString(Object classLoaderObject, String bundle, String key, Enumeration<Locale> locales)
    {
        return getStr(classLoaderObject, bundle, key, locales, null);
    }

    /**
     * Consumes the locales enumeration, so it cannot be reused by the caller.
     */
    public static String getStr(Object classLoaderObject, String bundle, String key, Enumeration<Locale> locales, String prefix, Object... substitutions)
    {
        String msg = null;
        ClassLoader classLoader = getClassLoader(classLoaderObject, prefix);
        ResourceBundle b = null;

        // Stops at the first locale whose bundle loads. A loaded bundle that lacks the key yields
        // the "!key!" placeholder, so English is tried only when no bundle loads for any locale or
        // the enumeration is empty.
        while (msg == null && locales.hasMoreElements())
        {
            Locale locale = locales.nextElement();

            if (locale != null) {
                try
                {
                    b = ResourceBundle.getBundle(bundle, locale, classLoader);
                    msg = getMessage(key, b, substitutions);
                }
                catch (MissingResourceException e)
                {
                    // No bundle for this locale; try the next one
                }
            }
        }

        // Reached only when no bundle could be loaded for any given locale. A RuntimeException
        // from checkForWrongKey or MessageFormat propagates instead.
        if (msg == null)
        {
            msg = getEnglishString(classLoaderObject, bundle, key, substitutions);
        }

        return msg;
    }

    public static String getStr(Object classLoaderObject, String bundle, String key, Enumeration<Locale> locales, String prefix)
    {
        String msg = null;
        ClassLoader classLoader = getClassLoader(classLoaderObject, prefix);
        ResourceBundle b = null;

        while (msg == null && locales.hasMoreElements())
        {
            Locale locale = locales.nextElement();
            
            if (locale != null) {
                try
                {
                    b = ResourceBundle.getBundle(bundle, locale, classLoader);
                    msg = getMessage(key, b);
                }
                catch (MissingResourceException e)
                {
                    // No bundle for this locale; try the next one
                }
            }
        }

        if (msg == null)
        {
            msg = getEnglishString(classLoaderObject, bundle, key);
        }

        return msg;
    }

    private ClientMessages()
    {
    }
    
    /**
     * Resolves through SGSMessages' class loader for exactly one locale. A null locale goes
     * straight to the English lookup.
     */
    public static String getClientString(String key, String resourceBundle, Locale locale, Object... substitutions) {
        Enumeration<Locale> locales = new LocaleEnumeration(locale);
        Class<SGSMessages> classLoaderObject = SGSMessages.class;
        return getString(classLoaderObject, resourceBundle, key, locales, substitutions);
    }

}
