package com.ibm.team.process.internal.authoring.common.utils;

import java.lang.ref.SoftReference;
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
 * Looks up localized messages from resource bundles.
 */
@SuppressWarnings("restriction")
public class ClientMessages {
	/**
	 * NLS.bind fills {0} with the bundle name. The resulting marker is returned in place of text,
	 * so a missing bundle shows up in the output without throwing.
	 */
	private static final String MISSING_BUNDLE = "!Missing bundle {0}!"; //$NON-NLS-1$
	private static final String MISSING_KEY = "!{0}!"; //$NON-NLS-1$

	/**
	 * A key that is missing only because the "_NoId." prefix was added or left off counts as an
	 * error. For example, "foo" missing while "_NoId.foo" exists throws RuntimeException naming
	 * the right key. That exception propagates, since only MissingResourceException is caught
	 * here.
	 */
	private static void checkForWrongKey(String key, ResourceBundle resourceBundle) {
		String prefix = "_NoId."; //$NON-NLS-1$
		boolean prefixExists = key.startsWith(prefix);
		String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
		try {
			resourceBundle.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong. It should be \"%s\".", key, newKey); //$NON-NLS-1$
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// do nothing
		}
	}

	private static Class<?> getClass(Object object) {
		Class<?> clazz;
		if (object instanceof Class<?>) {
			clazz = (Class<?>) object;
		} else {
			clazz = object.getClass();
		}
		return clazz;
	}

	/**
	 * Accepts a ClassLoader, a Class or any instance. The chosen loader is wrapped in a
	 * LocaleLookupClassLoader, which is cached per loader.
	 */
	private static ClassLoader getClassLoader(Object object) {
		ClassLoader classLoader;
		if (object instanceof ClassLoader) {
			classLoader = (ClassLoader) object;
		} else {
			Class<?> clazz = getClass(object);
			classLoader = clazz.getClassLoader();
		}

		// WeakHashMap is not thread-safe, so every access synchronizes on cache. Keys are weak and
		// wrappers soft, so a cleared wrapper is rebuilt on the next call.
		synchronized (cache) {
			SoftReference<LocaleLookupClassLoader> ref = cache.get(classLoader);
			LocaleLookupClassLoader result = null;
			if (ref != null) {
				result = ref.get();
			}
			if (ref == null || result == null) {
				result = new LocaleLookupClassLoader(classLoader);
				cache.put(classLoader, new SoftReference<LocaleLookupClassLoader>(result));
			}
			return result;
		}
	}

	/**
	 * A single-element enumeration holding the JVM default locale, used when the request supplies
	 * no locales.
	 */
	private static Enumeration<Locale> getDefaultLocales() {
		Locale locale = Locale.getDefault();
		Set<Locale> singleton = Collections.singleton(locale);
		Enumeration<Locale> enumeration = Collections.enumeration(singleton);
		return enumeration;
	}

	/**
	 * Last resort once no requested locale yields a bundle. If even the English lookup fails, the
	 * missing-bundle marker is returned.
	 */
	private static String getEnglishString(Object receiver, String bundleName, String key) {
		ClassLoader classLoader = getClassLoader(receiver);
		String message;
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH, classLoader);
			message = getMessage(key, resourceBundle);
		} catch (MissingResourceException e) {
			message = getMissingBundleMessage(bundleName);
		}
		return message;
	}

	private static Map<ClassLoader, SoftReference<LocaleLookupClassLoader>> cache = new WeakHashMap<ClassLoader, SoftReference<LocaleLookupClassLoader>>();

	/**
	 * Gets the locales provided by the request or default locales if none are provided
	 * 
	 * @return the locales to use, never null
	 */
	public static Enumeration<Locale> getLocales() {
		// A null result means the request gave no locales. An empty enumeration is passed on
		// unchanged and ends in the English fallback.
		Enumeration<Locale> locales = ProcessAuthoringServiceContext.getContext().getLocales();
		if (locales == null) {
			locales = getDefaultLocales();
		}
		return locales;
	}

	/**
	 * For a missing key, checkForWrongKey may throw. Otherwise the "!key!" marker is returned,
	 * never null.
	 */
	private static String getMessage(String key, ResourceBundle resourceBundle) {
		String message;
		try {
			message = resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key, resourceBundle);
			message = NLS.bind(MISSING_KEY, key);
		}
		return message;
	}

	private static String getMissingBundleMessage(String bundleName) {
		String message = NLS.bind(MISSING_BUNDLE, bundleName);
		return message;
	}

	/**
	 * Get a string from a message bundle with respect to the current user locale
	 * 
	 * @param receiver
	 *            the receiver, the class to look for the resource with
	 * @param bundleName
	 *            the complete qualified name of the bundle to find the key on
	 * @param key
	 *            the key to retrieve
	 * @return localized message
	 */
	public static String getString(Object receiver, String bundleName, String key) {
		// Only this overload checks its arguments. The four-argument form goes straight to the
		// lookup.
		if (receiver == null) {
			throw new java.lang.IllegalArgumentException("receiver must not be null"); //$NON-NLS-1$
		}
		if (bundleName == null) {
			throw new java.lang.IllegalArgumentException("bundleName must not be null"); //$NON-NLS-1$
		}
		if (key == null) {
			throw new java.lang.IllegalArgumentException("key must not be null"); //$NON-NLS-1$
		}
		Enumeration<Locale> locales = getLocales();
		String message = getString(receiver, bundleName, key, locales);
		return message;
	}

	/**
	 * Get a string from a message bundle with respect to the provided locales
	 * 
	 * @param receiver
	 *            the receiver, the class to look for the resource with
	 * @param bundleName
	 *            the complete qualified name of the bundle to find the key on
	 * @param key
	 *            the key to retrieve
	 * @param locales
	 *            the locales to use to attempt to localize the message, an empty enumeration will cause the message to
	 *            fall back to English
	 * @return the localized message
	 */
	public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> locales) {
		String message = null;
		ClassLoader classLoader = getClassLoader(receiver);
		ResourceBundle resourceBundle = null;
		// The loop stops at the first locale whose bundle loads. getMessage never returns null, so
		// a key missing from that bundle yields "!key!" without trying later locales. The
		// enumeration is consumed.
		while (message == null && locales.hasMoreElements()) {
			Locale locale = locales.nextElement();
			try {
				resourceBundle = ResourceBundle.getBundle(bundleName, locale, classLoader);
				message = getMessage(key, resourceBundle);
			} catch (MissingResourceException e) {
				// we can try again with the next locale
			}
		}
		// Reached only when the locales are empty or no bundle loaded for any of them.
		if (message == null) {
			message = getEnglishString(receiver, bundleName, key);
		}
		return message;
	}

	private ClientMessages() {
		// nothing
	}
}
