package com.ibm.team.process.internal.jfs.utils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.osgi.util.NLS;

/**
 * ClientMessages looks up localized messages in resource bundles.
 */
@SuppressWarnings("nls")
public class ClientMessages
{
    /**
     * {0} is filled by NLS.bind with the bundle name. A missing "a.b.messages" renders as
     * "!Missing bundle a.b.messages!".
     */
    private static final String MISSING_BUNDLE = "!Missing bundle {0}!";
    /**
     * {0} is filled with the key, so a missing key "FOO" renders as "!FOO!".
     */
    private static final String MISSING_KEY    = "!{0}!";

    /**
     * Class loaders are held weakly as keys so they can be unloaded. Values are WeakReferences
     * because the wrapper keeps its parent loader, and a strong value would keep its own key
     * reachable.
     */
    private static Map<ClassLoader, WeakReference<LocaleLookupClassLoader>> cache =
            new WeakHashMap<ClassLoader, WeakReference<LocaleLookupClassLoader>>();

    /**
     * Verify that the given key does not need the prefix.
     */
    private static void checkForWrongKey(String key, ResourceBundle resourceBundle)
    {
        // Toggles the prefix: "FOO" is retried as "_NoId.FOO", and "_NoId.FOO" is retried as
        // "FOO".
        String prefix = "_NoId.";
        boolean prefixExists = key.startsWith(prefix);
        String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;

        try
        {
            // If the toggled key resolves, the caller used the wrong form. The RuntimeException is
            // not a MissingResourceException, so it passes out of every lookup here.
            resourceBundle.getString(newKey);

            // We managed to get the string using the new key, throw an exception
            String error = String.format("The message key \"%s\" is wrong. It should be \"%s\".", key, newKey);
            throw new RuntimeException(error);
        }
        catch (MissingResourceException e)
        {
            // Expected case - new key could not be found 
            return;
        }
    }

    private static Class<?> getClass(Object object)
    {
        final Class<?> clazz;
        if (object instanceof Class)
        {
            // A Class receiver stands for itself, so its own loader is used rather than the loader
            // of Class.
            clazz = (Class) object;
        }
        else
        {
            clazz = object.getClass();
        }
        return clazz;
    }

    private static ClassLoader getClassLoader(Object object)
    {
        final ClassLoader classLoader;
        if (object instanceof ClassLoader)
        {
            classLoader = (ClassLoader) object;
        }
        else
        {
            Class<?> clazz = getClass(object);
            // Bootstrap classes give a null loader, which WeakHashMap accepts as a key.
            classLoader = clazz.getClassLoader();
        }

        LocaleLookupClassLoader result;
        // WeakHashMap is not thread-safe. The get, check and put must run under one lock.
        synchronized (cache)
        {
            WeakReference<LocaleLookupClassLoader> ref = cache.get(classLoader);

            result = null;
            if (ref != null)
            {
                result = ref.get();
            }

            // The referent can be cleared while the key is still mapped, so an empty reference is
            // replaced by a new wrapper.
            if (ref == null || result == null)
            {
                result = new LocaleLookupClassLoader(classLoader);
                cache.put(classLoader, new WeakReference<LocaleLookupClassLoader>(result));
            }
        }

        return result;
    }

    /**
     * Creates a new Enumeration<Locale> with only <tt>Locale.getDefault()</tt>
     * as an entry.
     */
    private static Enumeration<Locale> getDefaultLocales()
    {
        // Only return the default Locale
        Locale locale                   = Locale.getDefault();
        Set<Locale> singleton           = Collections.singleton(locale);
        Enumeration<Locale> enumeration = Collections.enumeration(singleton);

        return enumeration;
    }

    /**
     * Returns the given <tt>key</tt> from the localized properties file with
     * the given name <tt>baseName</tt> using English as the language.
     *
     * @param receiver   an object, class or class loader whose class loader
     *                   is used to locate the properties file.
     * @param baseName   the name of the localized properties file that contains
     *                   the <tt>key</tt> like <em>ClientMessages</em> or <em>ServerMessages</em>.
     * @param key        the key with which the string to be looked up is associated.
     */
    private static String getEnglishString(Object receiver, String baseName, String key)
    {
        String message;

        ClassLoader classLoader = getClassLoader(receiver);
        try
        {
            // This loader maps a missing "_en.properties" to the base ".properties", so English
            // can come from the base file.
            ResourceBundle resourceBundle = ResourceBundle.getBundle(baseName, Locale.ENGLISH, classLoader);
            message = getMessage(key, resourceBundle);
        }
        catch (MissingResourceException e)
        {
            // A missing bundle gives a marker string instead of an exception.
            message = getMissingBundleMessage(baseName);
        }

        return message;
    }

    /**
     * Creates a new Enumeration<Locale> from the current context with locales
     * in roughly best match to worst match order.
     * If the context does not exist or does not provide locales, it will
     * delegate to {@link #getDefaultLocales()}.
     */
    public static Enumeration<Locale> getLocales()
    {
        // getContext never returns null, but a context with no bound request returns null locales.
        Enumeration<Locale> locales = ProcessAuthoringServiceContext.getContext().getLocales();
        if (locales == null)
        {
            // Provide a more sensible alternative
            locales = getDefaultLocales();
        }
        return locales;
    }

	/**
	 * Returns the given <tt>key</tt> from the <tt>ResourceBundle</tt>.
	 *
     * @param key          the key with which the string to be looked up is associated.
     * @param resourceBundle   the bundle in which to look for the message
	 */
    private static String getMessage(String key, ResourceBundle resourceBundle)
    {
        try
        {
            return resourceBundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            // This may throw a RuntimeException when the prefix-toggled key exists.
            checkForWrongKey(key, resourceBundle);
            // Never returns null. In the locale loop, the first locale whose bundle loads
            // therefore ends the search, even when the key is absent there and the result is
            // "!key!".
            return NLS.bind(MISSING_KEY, key);
        }
    }

    /**
     * Returns a message indicating that the given <tt>baseName</tt> is missing
     * from the container.
     *
     * @param baseName   the name of the localized properties file that contains
     *                   the <tt>key</tt> like <em>ClientMessages</em> or <em>ServerMessages</em>.
     */
    private static String getMissingBundleMessage(String baseName)
    {
        return NLS.bind(MISSING_BUNDLE, baseName);
    }

    /**
     * Returns the given <tt>key</tt> from the localized properties file with
     * the given name <tt>baseName</tt> using the locales returned by
     * {@link #getLocales()}.
     * If the property does not exist in either of these locales,
     * it will return the string associated with the <tt>key</tt> in English.
     *
     * @param receiver   an object, class or class loader whose class loader
     *                   is used to locate the properties file.
     * @param baseName   the name of the localized properties file that contains
     *                   the <tt>key</tt> like <em>ClientMessages</em> or <em>ServerMessages</em>.
     * @param key        the key with which the string to be looked up is associated.
     */
    public static String getString(Object receiver, String baseName, String key)
    {
        // Only this overload checks its arguments. The four-argument overload does not.
        if (receiver == null)
        {
            throw new IllegalArgumentException("receiver must not be null");
        }

        if (baseName == null)
        {
            throw new IllegalArgumentException("bundleName must not be null");
        }

        if (key == null)
        {
            throw new IllegalArgumentException("key must not be null");
        }

        Enumeration<Locale> locales = getLocales();

        String message = getString(receiver, baseName, key, locales);
        return message;
    }

    /**
     * Returns the given <tt>key</tt> from the localized properties file with
     * the given name <tt>baseName</tt> using the locales in <tt>locales</tt>.
     * If the property does not exist in either of these locales,
     * it will return the string associated with the <tt>key</tt> in English.
     *
     * @param receiver   an object, class or class loader whose class loader
     *                   is used to locate the properties file.
     * @param baseName   the name of the localized properties file that contains
     *                   the <tt>key</tt> like <em>ClientMessages</em> or <em>ServerMessages</em>.
     * @param key        the key with which the string to be looked up is associated.
     * @param locales    the locales in priority order to be used for the message lookup.
     */
    public static String getString(Object receiver, String baseName, String key, Enumeration<Locale> locales)
    {
        String message = null;

        ClassLoader classLoader = getClassLoader(receiver);

        ResourceBundle resourceBundle = null;
        // Consumes the caller's enumeration, so it cannot be reused afterwards.
        while (message == null && locales.hasMoreElements())
        {
            Locale locale = locales.nextElement();

            try
            {
                // getBundle applies its own fallback chain (for example de_CH, then de, then the
                // default locale, then the base bundle), so the first locale usually finds a
                // bundle.
                resourceBundle = ResourceBundle.getBundle(baseName, locale, classLoader);

                message = getMessage(key, resourceBundle);
            }
            catch (MissingResourceException e)
            {
                // Do nothing, still searching a locale where the message exists
            }
        }

        // Reached only when locales is empty or no bundle loaded for any of them.
        if (message == null)
        {
            // We could not get a message associated with the given locales,
            // fall back to the English message
            message = getEnglishString(receiver, baseName, key);
        }

        return message;
    }

    /**
     * Does not instantiate. Use the static methods instead.
     */
    private ClientMessages()
    {
    }
}
