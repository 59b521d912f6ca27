package com.ibm.team.integration.lqe.lib.metrics.nls;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

/**
 * ClientMessages provide client messages that are displayed on the client. These methods simply take the
 * specified locales and select the best match from the available resource bundle.
 */
public class ClientMessages
{
    /**
     * Client locales are matched against these by language. Locale uppercases the country, so
     * ("en","zz") has country "ZZ", which is what the special-case check compares against.
     */
    private static final Locale[] SUPPORTED_LOCALES = new Locale[] {
        Locale.ENGLISH, Locale.GERMAN, Locale.JAPANESE, Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE,
        Locale.ITALIAN, Locale.FRENCH, Locale.KOREAN, new Locale("cs"), new Locale("hu"), new Locale("pl"),
        new Locale("pt", "br"), new Locale("ru"), new Locale("tr"), new Locale("es"),
        new Locale("en", "zz"), new Locale("en", "rr"), new Locale("en", "aa") };  
    
    private static final String MISSING_BUNDLE = "!Missing bundle {0}!"; //$NON-NLS-1$

    private static final String MISSING_KEY = "!{0}!"; //$NON-NLS-1$

    /**
     * Keyed weakly by the original class loader. The value is also weak because each wrapper holds
     * its parent loader, and a strong value would keep its own key reachable so the entry never
     * clears.
     */
    private static Map<ClassLoader,WeakReference<LocaleLookupClassLoader>> cache = new WeakHashMap<ClassLoader, WeakReference<LocaleLookupClassLoader>>();

    /**
     * Don't allow instantiation
     */
    private ClientMessages() {}

    /**
     * Throws if the key is missing but its "_NoId." twin is present, e.g. "foo" missing while
     * "_NoId.foo" exists, or the reverse. It is only called after a lookup has failed.
     */
    private static void checkForWrongKey(String key, ResourceBundle resourceBundle)
    {
        // Look for the key in the bundle with the "_NoId." prefix toggled.  If it's
        // there, that means the wrong key was used, and it should fail.
        String prefix = "_NoId.";
        boolean prefixExists = key.startsWith(prefix);
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
        try
        {
            resourceBundle.getString(newKey);
            String error =
                String.format(
                    "The message key \"%s\" is wrong. " + "It should be \"%s\".", key, newKey);
            throw new RuntimeException(error);
        } catch(MissingResourceException dontCare)
        {
            // It isn't in the resource bundle.  All should be okay.
        }
    }

    private static Class<?> getClass(Object receiver)
    {
        Class<?> clazz;
        // For static methods, the receiver is the Class object.
        if(receiver instanceof Class)
        {
            clazz = (Class<?>) receiver;
        } else
        {
            clazz = receiver.getClass();
        }
        return clazz;
    }

    /**
     * Returns one shared wrapper per class loader. A wrapper created without a prefix takes the
     * first non-null one passed later; once set, later prefixes for the same loader are ignored.
     */
    private static ClassLoader getClassLoader(Object receiver, String prefix)
    {
        ClassLoader classLoader;
        if(receiver instanceof ClassLoader)
        {
            classLoader = (ClassLoader) receiver;
        } else
        {
            Class<?> clazz = getClass(receiver);
            // ask the class loader that loaded the class where to find resources
            classLoader = clazz.getClassLoader();
        }
        synchronized (cache)
        {
            WeakReference<LocaleLookupClassLoader> ref = cache.get(classLoader);
            LocaleLookupClassLoader result = null;
            if(ref != null)
                result = ref.get();
            if(ref == null || result == null)
            {
                // wrap the original classloader so that we can find resource bundles even if they are
                // not encoded in the locale version of the bundle
                result = new LocaleLookupClassLoader(classLoader, prefix);
                cache.put(classLoader, new WeakReference<LocaleLookupClassLoader>(result));
            }
            if(result.getPrefix() == null && prefix != null)
                result.setPrefix(prefix);
            return result;
        }
    }

    /**
     * A missing English bundle yields "!Missing bundle name!" instead of an exception.
     */
    private static String getEnglishString(Object receiver, String bundleName, String key)
    {
        String message;
        ClassLoader classLoader = getClassLoader(receiver, null);

        try
        {
            ResourceBundle resourceBundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH, classLoader);
            message = getMessage(key, resourceBundle);
        } catch (MissingResourceException e)
        {
            message = getMissingBundleMessage(bundleName);
        }
        return message;
    }

    /**
     * Never returns null: a missing key yields "!key!", unless checkForWrongKey throws first.
     */
    private static String getMessage(String key, ResourceBundle resourceBundle)
    {
        String message;
        try
        {
            message = resourceBundle.getString(key);
        } catch (MissingResourceException e)
        {
            checkForWrongKey(key, resourceBundle);
            message = MessageFormat.format(MISSING_KEY, key);
        }
        return message;
    }

    private static String getMissingBundleMessage(String bundleName) {
       String message = MessageFormat.format(MISSING_BUNDLE, bundleName);
        return message;
    }

    /**
     * Use this method to look up localized messages on the client. If the message could not be found, then this
     * method will fall back to English. If that fails, it will return a clearly identifiable "!" message.
     * 
     * @param receiver The instance that is used as the receiver of the request. It is used to acquire the ClassLoader
     * with which to load the resource bundle.
     * @param bundleName The name of the resource bundle to load
     * @param key The key for the client message
     * @param locales An enumeration of locales ordered from most to least preferred
     * @return the localized message
     */
    public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> locales)
    {
        return getString(receiver, bundleName, key, locales, null);
    }

    /**
     * Use this method to look up localized messages on the client. If the message could not be found, then this
     * method will fall back to English. If that fails, it will return a clearly identifiable "!" message.
     * 
     * @param receiver The instance that is used as the receiver of the request. It is used to acquire the ClassLoader
     * with which to load the resource bundle.
     * @param bundleName The name of the resource bundle to load
     * @param key The key for the client message
     * @param locales An enumeration of locales ordered from most to least preferred
     * @param prefix A client supplied heuristic that will be used to look for resources if they can't be found in their
     * default location
     * @return the localized message
     */
    public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> locales,
            String prefix)
    {
        String message = null;
        ClassLoader classLoader = getClassLoader(receiver, prefix);
        ResourceBundle resourceBundle = null;
        Locale locale = getBestSupportedLocale(locales);
        try
        {
            resourceBundle = ResourceBundle.getBundle(bundleName, locale, classLoader);
            message = getMessage(key, resourceBundle);
        } catch (MissingResourceException e)
        {
            // Intentionally swallow
        }
        // Since getMessage never returns null, the English fallback runs only when the bundle
        // itself could not be loaded. A key missing from a loaded bundle returns "!key!", not the
        // English text.
        if (message == null)
            message = getEnglishString(receiver, bundleName, key);
        return message;
    }
    
    /**
     * Walks the client locales most preferred first and returns the first supported locale with
     * the same language, e.g. ["fr_CA", "en"] gives French. The enumeration is consumed. With null
     * or no match, it returns English.
     */
    private static Locale getBestSupportedLocale(Enumeration<Locale> locales) {
        // Try to find a good match based on the supported locales
        if (locales != null)
        {
            while (locales.hasMoreElements())
            {
                Locale curLocale = locales.nextElement();
                // For en_ZZ, en_AA or en_RR the loop passes over ENGLISH and stops at the entry
                // with the same country. Other languages with these countries, such as fr_ZZ, find
                // no match.
                for (final Locale supportedLocale : SUPPORTED_LOCALES)
                {
                    // Checks the language for a match 
                    if (supportedLocale.getLanguage().equals(curLocale.getLanguage()))
                    {
                    	// If locale is based on special-case "_{ZZ|AA|RR}" params
                    	// then don't return match unless the countries match exactly
                    	if ((curLocale.getCountry().equals("ZZ") || 
                    	         curLocale.getCountry().equals("AA") ||
                    	         curLocale.getCountry().equals("RR"))
                    	   && !supportedLocale.getCountry().equals(curLocale.getCountry()))
                    		   continue;
                    	
                        // a little special casing for zh
                        // the supported zh country codes are CN and TW
                        // the mappings we want to make are:
                        // "" | "SG" | "CN": CN
                        // "TW" | "HK": TW
                        if (!curLocale.getLanguage().equals("zh"))
                        {
                            // A non-Chinese language match returns even when the countries differ,
                            // so pt_PT maps to pt_BR and de_AT maps to German.
                            return supportedLocale;
                        } else
                        {
                            String curCountry = curLocale.getCountry();
                            String supportedCountry = supportedLocale.getCountry();
                            if ((curCountry.equals("") || curCountry.equals("SG") || curCountry.equals("CN"))
                                    && supportedCountry.equals("CN"))
                            {
                                return supportedLocale;
                            }
                            // zh with any other country, such as MO, matches neither entry, and
                            // the next client locale is tried.
                            if ((curCountry.equals("TW") || curCountry.equals("HK")) && supportedCountry.equals("TW"))
                            {
                                return supportedLocale;
                            }
                        }
                    }
                }
            }
        }
        // Default to English
        return Locale.ENGLISH;
	}
}
