/*
 * Looks up translated client messages by trying each locale the request asks for, falling back to
 * English when no bundle loads for any of them. Bundles are loaded through a
 * LocaleLookupClassLoader per class loader, kept in a weak-keyed cache of soft references, so a
 * base .properties file can serve English. A missing key yields "!key!" and a missing English
 * bundle yields a "!Missing bundle ...!" marker instead of an exception. The one case that throws
 * is a key that is only missing or adding the _NoId. prefix of a key that exists.
 */
package com.ibm.team.repository.server.servletbridge.nls;

import java.lang.ref.SoftReference;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import javax.servlet.http.HttpServletRequest;

// Utility class to obtain translations for messages sent to the client when 
// they do not contain a message id.
public class ClientMessages {
    
    private static final String MISSING_BUNDLE = "!Missing bundle {0}!"; //$NON-NLS-1$
    private static final String MISSING_KEY = "!{0}!"; //$NON-NLS-1$

    // The cache is per class loader
    private static Map<ClassLoader, SoftReference<LocaleLookupClassLoader>> cache = new WeakHashMap<ClassLoader, SoftReference<LocaleLookupClassLoader>>();

    /**
     * Runs only after a lookup failed. If the key with the _NoId. prefix added or removed exists,
     * a RuntimeException naming both forms is thrown; it is not a MissingResourceException, so the
     * catch below does not swallow it. For example, a missing "LoginFilter.X" with
     * "_NoId.LoginFilter.X" present throws.
     */
    private static void checkForWrongKey(String key, ResourceBundle resourceBundle) {
        // The keys for messages without a message id have a _NoId prefix.
        String prefix = "_NoId."; //$NON-NLS-1$

        boolean prefixExists = key.startsWith(prefix);

        String newKey = prefixExists ? key.substring(prefix.length()) : prefix+key;

        try {
            resourceBundle.getString(newKey);

            String error = String.format("The message key \"%s\" is wrong. It should be \"%s\".", key, newKey); //$NON-NLS-1$ //$NON-NLS-2$
            throw new RuntimeException(error);
        } catch (MissingResourceException e) {
            return;
        }
    }

    /**
     * Accepts either a Class or an instance, so callers may pass Messages.class.
     */
    private static Class<?> getClass(Object object) {
        Class<?> clazz;
        if (object instanceof Class) {
            clazz = (Class)object;
        } else {
            clazz = object.getClass();
        }
        return clazz;
    }

    private static ClassLoader getClassLoader(Object object) {
        ClassLoader classLoader;
        if (object instanceof ClassLoader) {
            classLoader = (ClassLoader) object;
        } else {
            Class<?> clazz = getClass(object);
            classLoader = clazz.getClassLoader();
        }
        // Get from the cache. If it doesn't exist in the cache create a new one and put it into
        // the cache.
        synchronized (cache) {
            // WeakHashMap is not thread-safe, so the lookup and insert happen under its lock. A
            // SoftReference cleared by the garbage collector is treated like a missing entry and
            // replaced with a fresh wrapper around the same parent loader.
            SoftReference<LocaleLookupClassLoader> ref = cache.get(classLoader);
            LocaleLookupClassLoader result = null;
            if (ref != null) {
                result = ref.get();
            }
            if (ref == null || result == null) {
                result = new LocaleLookupClassLoader(classLoader);
                cache.put(classLoader, new SoftReference<LocaleLookupClassLoader> (result));
            }

            return result;
        }
    }

    /**
     * Used when there is no request: a one-element enumeration holding the JVM default locale.
     */
    private static Enumeration<Locale> getDefaultLocales() {
        Locale locale = Locale.getDefault();
        Set<Locale> singleton = Collections.singleton(locale);
        Enumeration<Locale> enumeration = Collections.enumeration(singleton);
        return enumeration;
    }

    private static String getEnglishString(Object receiver, String bundleName, String key) {
        ClassLoader classLoader = getClassLoader(receiver);

        String message;
        try {
            // The last resort after the requested locales: with Locale.ENGLISH, the wrapper loader
            // can map a missing xxx_en.properties to xxx.properties.
            ResourceBundle resourceBundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH, classLoader);
            message = getMessage(key, resourceBundle);
        } catch (MissingResourceException missingBundle) {
            message = getMissingBundleMessage(bundleName);
        }

        return message;
    }

    public static Enumeration<Locale> getLocales(HttpServletRequest request) {
        if (request == null) {
            Enumeration<Locale> locales = getDefaultLocales();
            return locales;
        }
        Enumeration<Locale> locales = request.getLocales();
        return locales;
    }

    private static String getMessage(String key, ResourceBundle resourceBundle) {
        String message;
        try {
            message = resourceBundle.getString(key);
        } catch (MissingResourceException exception) {
            checkForWrongKey(key, resourceBundle);
            message = MessageFormat.format(MISSING_KEY, key);
        }
        return message;
    }

    private static String getMissingBundleMessage(String bundleName) {
        String message = MessageFormat.format(MISSING_BUNDLE , bundleName);
        return message;
    }

    /**
     * Rejects a null receiver, bundle name or key up front; a null request means the default
     * locale.
     */
    public static String getString(Object receiver, String bundleName, String key, HttpServletRequest request) {
        if (receiver == null) {
            throw new IllegalArgumentException("receiver must not be null"); //$NON-NLS-1$
        }
        if (bundleName == null) {
            throw new IllegalArgumentException("bundleName must not be null"); //$NON-NLS-1$
        }
        if (key == null) {
            throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
        }
        Enumeration<Locale> locales = getLocales(request);
        String message = getString(receiver, bundleName, key, locales);
        return message;
    }

    public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> locales) {
        String message = null;
        ClassLoader classLoader = getClassLoader(receiver);

        ResourceBundle resourceBundle = null;
        // The loop stops at the first locale whose bundle loads, because getMessage then returns
        // either the text or the "!key!" marker and never null, so later locales are not tried for
        // a missing key. If locales fr and de are requested and only a base bundle exists,
        // getBundle for fr falls back to that base bundle and it is used. The English lookup runs
        // only when every getBundle call threw or the enumeration was empty.
        while (message == null && locales.hasMoreElements()) {
            Locale locale = locales.nextElement();
            try {
                // Use ResourceBundle.getBundle to lookup the bundle.
                resourceBundle = ResourceBundle.getBundle(bundleName, locale, classLoader);
                message = getMessage(key, resourceBundle);
            } catch (MissingResourceException missingBundle) {
                // The missing bundle is not a problem
            }
        }
        if (message == null) {
            message = getEnglishString(receiver, bundleName, key);
        }
        return message;
    }

    private ClientMessages() {
        // Not to be instantiated, use static methods instead
    }

}
