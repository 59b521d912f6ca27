/*
 * Resolves localized strings from resource bundles for a client, trying the request's preferred
 * locales in order and falling back to English. Bundles are loaded through a
 * LocaleLookupClassLoader wrapper, cached per class loader of the object passed in. The public
 * getString methods delegate to getStr with no prefix. A missing bundle or key yields marked
 * placeholder text instead of an exception, except when checkForWrongKey finds the key under its
 * other prefix form.
 */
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
 * Localization convenience methods that allow strings to be localized for a client.
 */
public class ClientMessages {
	private static Log _log = LogFactory.getLog(ClientMessages.class);

	/**
	 * Both markers are MessageFormat patterns. For example, with key abc, MISSING_KEY yields
	 * !abc!.
	 */
	private static final String MISSING_BUNDLE = "!Missing bundle {0}!";

	private static final String MISSING_KEY = "!{0}!";

	/**
	 * Shared across threads, so the locale fallback message is logged at most once while this
	 * class stays loaded.
	 */
	private static final AtomicBoolean WAS_NPE_LOGGED = new AtomicBoolean(false);

	/**
	 * Keys are held weakly by the map and values through WeakReference, so an entry can be cleared
	 * once it becomes unreachable. All access is synchronized on the map.
	 */
	private static Map<ClassLoader, WeakReference<LocaleLookupClassLoader>> cache = new WeakHashMap<ClassLoader, WeakReference<LocaleLookupClassLoader>>();

	/**
	 * Toggles the _NoId. prefix: for key foo it tries _NoId.foo, and for _NoId.foo it tries foo.
	 * If the other form exists, it throws a RuntimeException. The surrounding catch only handles
	 * MissingResourceException, so that exception escapes through getMessage and getStr to the
	 * caller.
	 */
	private static void checkForWrongKey(String key, ResourceBundle resourceBundle) {
		String PREFIX = "_NoId.";

		// If the key already has the prefix, remove the prefix
		// from the key. If it doesn't, prepend the prefix to it.
		boolean prefixExists = key.startsWith(PREFIX);
		String newKey = prefixExists ? key.substring(PREFIX.length()) : PREFIX + key;

		try {
			resourceBundle.getString(newKey);
			// The alternative key exists, so the given key is wrong
			String error = String.format("The message key \"%s\" is wrong. It should be \"%s\".", key, newKey);
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// if the value isn't found then the key is correct
		}
	}

	private static Class<?> getClass(Object object) {
		if (object instanceof Class<?>)
			return (Class<?>) object;
		else
			return object.getClass();
	}

	/**
	 * A ClassLoader argument is used directly. Any other argument is mapped through getClass to
	 * the loader of its class.
	 */
	private static ClassLoader getClassLoader(Object object, String prefix) {

		ClassLoader classLoader = null;
		if (object instanceof ClassLoader)
			classLoader = (ClassLoader) object;
		else {
			Class<?> clazz = getClass(object);
			classLoader = clazz.getClassLoader();
		}

		synchronized (cache) {
			WeakReference<LocaleLookupClassLoader> ref = cache.get(classLoader);
			LocaleLookupClassLoader result = null;
			if (ref != null)
				result = ref.get();
			// A new wrapper is built when there is no entry or when its referent has been
			// collected.
			if (ref == null || result == null) {
				result = new LocaleLookupClassLoader(classLoader, prefix);
				cache.put(classLoader, new WeakReference<LocaleLookupClassLoader>(result));
			}

			// A cached wrapper keeps the first prefix it was given. A later prefix is applied only
			// while none is set.
			if (result.getPrefix() == null && prefix != null)
				result.setPrefix(prefix);

			return result;
		}
	}

	private static Enumeration<Locale> getDefaultLocales() {
		Locale l = Locale.getDefault();
		Set<Locale> singleton = Collections.singleton(l);
		Enumeration<Locale> defaultLoc = Collections.enumeration(singleton);
		return defaultLoc;
	}

	/**
	 * Reached only after locale lookup fails. If the English bundle is also missing, it returns
	 * the MISSING_BUNDLE text.
	 */
	private static String getEnglishString(Object object, String bundleName, String key, Object... substitutions) {
		ClassLoader classLoader = getClassLoader(object, null);
		String message;
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH, classLoader);
			message = getMessage(key, resourceBundle, substitutions);
		} catch (MissingResourceException e) {
			message = getMissingBundleMessage(bundleName);
		}

		return message;
	}

	private static String getEnglishString(Object object, String bundleName, String key) {
		ClassLoader classLoader = getClassLoader(object, null);
		String message;
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(bundleName, Locale.ENGLISH, classLoader);
			message = getMessage(key, resourceBundle);
		} catch (MissingResourceException e) {
			message = getMissingBundleMessage(bundleName);
		}

		return message;
	}

	public static Enumeration<Locale> getLocales(HttpServletRequest request) {

		// Without a request, or when request.getLocales throws NullPointerException, the result is
		// a one-element enumeration holding the server default locale.
		if (request == null) {
			Enumeration<Locale> defaultLoc = getDefaultLocales();

			return defaultLoc;
		}
		try {
			Enumeration<Locale> locales = request.getLocales();

			return locales;
		} catch (NullPointerException e) {
			if (!WAS_NPE_LOGGED.getAndSet(true)) {
				_log.info("Unable to determine client locale, falling back to server locale");
				_log.debug(e);
			}
			Enumeration<Locale> defaultLoc = getDefaultLocales();

			return defaultLoc;
		}
	}

	private static String getMessage(String key, ResourceBundle resourceBundle) {
		String message;
		try {
			message = resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key, resourceBundle);
			message = MessageFormat.format(MISSING_KEY, key);
		}
		return message;
	}

	private static String getMessage(String key, ResourceBundle resourceBundle, Object... substitutions) {
		String message;
		try {
			message = resourceBundle.getString(key);
			message = MessageFormat.format(message, substitutions);
		} catch (MissingResourceException e) {
			checkForWrongKey(key, resourceBundle);
			message = MessageFormat.format(MISSING_KEY, key);
		}
		return message;
	}

	private static String getMissingBundleMessage(String bundleName) {
		String message = MessageFormat.format(MISSING_BUNDLE, bundleName);
		return message;
	}

	public static String getString(Object object, String bundleName, String key, Enumeration<Locale> locales, Object... substitutions) {
		return getStr(object, bundleName, key, locales, null, substitutions);
	}

	public static String getString(Object object, String bundleName, String key, Enumeration<Locale> locales) {
		return getStr(object, bundleName, key, locales, null);
	}

	public static String getStr(Object object, String bundleName, String key, Enumeration<Locale> locales, String prefix, Object... substitutions) {
		String message = null;
		ClassLoader classLoader = getClassLoader(object, prefix);
		ResourceBundle resourceBundle = null;

		// getMessage never returns null, so the loop stops at the first locale whose bundle loads,
		// even if the key is missing there. English is tried only when no bundle loads or the
		// enumeration is empty. The caller's enumeration is consumed by this loop.
		while (message == null && locales.hasMoreElements()) {
			Locale locale = locales.nextElement();
			try {
				resourceBundle = ResourceBundle.getBundle(bundleName, locale, classLoader);
				message = getMessage(key, resourceBundle, substitutions);
			} catch (MissingResourceException e) {
				// Do nothing
			}
		}
		if (message == null) {
			message = getEnglishString(object, bundleName, key, substitutions);
		}

		return message;
	}

	public static String getStr(Object object, String bundleName, String key, Enumeration<Locale> locales, String prefix) {
		String message = null;
		ClassLoader classLoader = getClassLoader(object, prefix);
		ResourceBundle resourceBundle = null;

		while (message == null && locales.hasMoreElements()) {
			Locale locale = locales.nextElement();
			// Null entries in the enumeration are skipped.
			if (locale != null) {
				try {
					resourceBundle = ResourceBundle.getBundle(bundleName, locale, classLoader);
					message = getMessage(key, resourceBundle);
				} catch (MissingResourceException e) {
					// Do nothing
				}
			}
		}
		if (message == null) {
			message = getEnglishString(object, bundleName, key);
		}

		return message;
	}

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ClientMessages() {

	}

}
