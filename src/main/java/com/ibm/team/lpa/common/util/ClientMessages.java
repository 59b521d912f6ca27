package com.ibm.team.lpa.common.util;

import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.lang.ref.WeakReference;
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

import org.apache.http.HttpRequest;

/**
 * Helper for getting strings from message bundles. Falls back to English
 * when the requested locales can't be satisfied.
 */
public class ClientMessages {

	//~ Static fields/initializers */
	private static final String MISSING_BUNDLE = "!Missing bundle {0}!"; //$NON-NLS-1$
	/**
	 * Template for a key found in no bundle. NLS.bind fills {0} with the key, so a lookup that
	 * misses still returns visible text instead of null.
	 */
	private static final String MISSING_KEY = "!{0}!"; //$NON-NLS-1$

	/**
	 * Shared by all threads for the life of the class. getAndSet lets only the first caller that
	 * hits the NullPointerException write the log entries.
	 */
	private static final AtomicBoolean WAS_NPE_LOGGED = new AtomicBoolean(false);

	/**
	 * Map of {ClassLoader, LocaleLookupClassLoader}
	 * @see ClientMessages#getClassLoader(Object, String)
	 */
	private static Map<ClassLoader, WeakReference<LocaleLookupClassLoader>> cache =
		new WeakHashMap<ClassLoader, WeakReference<LocaleLookupClassLoader>>();

	//~ Static methods */

	/**
	 * Checks the counterpart of the key with the "_NoId." prefix added or stripped.
	 * If that counterpart exists in the message bundle, the given key was written
	 * wrong and a RuntimeException is thrown.
	 */
	private static void checkForWrongKey(String key, ResourceBundle resourceBundle) {
		final String prefix = "_NoId."; //$NON-NLS-1$
		final boolean prefixExists = key.startsWith(prefix);
		// Flips the prefix both ways: "_NoId.Foo" is checked as "Foo", and "Foo" is checked as
		// "_NoId.Foo".
		final String newKey = prefixExists ? key.substring(prefix.length()) : prefix + key;
		try {
			// Only MissingResourceException is caught below. The RuntimeException thrown next
			// therefore escapes to the getString caller instead of yielding the missing-key
			// placeholder.
			resourceBundle.getString(newKey);
			String error = String.format("The message key \"%s\" is wrong. It should be \"%s\".", key, newKey); //$NON-NLS-1$
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// OK. The counterpart key doesn't exist in the message bundle,
			// so all is good.
		}
	}

	/**
	 * Returns the Class object
	 */
	private static Class<?> getClass(Object object) {
		final Class<?> clazz;
		// Accepts either a Class or an instance. A null object throws NullPointerException at
		// getClass().
		if (object instanceof Class) {
			clazz = (Class<?>)object;
		} else {
			clazz = object.getClass();
		}
		return clazz;
	}

	/**
	 * Returns the ClassLoader for either the given Class or the Class of the object.
	 * Wraps the result with a {@link LocaleLookupClassLoader} and caches it. Subsequent
	 * calls for the same ClassLoader return the cached version.
	 */
	private static ClassLoader getClassLoader(Object c, String pluginId) {
		final ClassLoader originalLoader;
		// The receiver may also be a ClassLoader, which is used as is.
		if (c instanceof ClassLoader) {
			originalLoader = (ClassLoader)c;
		} else {
			Class<?> clazz = getClass(c);
			// Class.getClassLoader() returns null for bootstrap classes. WeakHashMap accepts null
			// as a key, so all such classes share one cache entry.
			originalLoader = clazz.getClassLoader();
		}

		// WeakHashMap is not thread-safe. Holding the lock over lookup, creation and prefix update
		// keeps one wrapper per loader.
		synchronized (cache) {
			WeakReference<LocaleLookupClassLoader> ref = cache.get(originalLoader);
			LocaleLookupClassLoader cached = null;
			if (ref != null) {
				cached = ref.get();
			}
			// The wrapper is held only weakly and may be collected while the loader entry stays. A
			// cleared reference is handled like a missing entry.
			if (ref == null || cached == null) {
				cached = new LocaleLookupClassLoader(originalLoader, pluginId);
				cache.put(originalLoader, new WeakReference<LocaleLookupClassLoader>(cached));
			}
			// Only a non-null pluginId changes the prefix. The null passed by getEnglishString and
			// by the four-argument getString keeps whichever prefix the last non-null caller set,
			// and that prefix is shared by every caller on the same loader.
			if ((cached.getPrefix() == null && pluginId != null)
				|| (cached.getPrefix() != null && pluginId != null && !cached.getPrefix().equals(pluginId))) {
				cached.setPrefix(pluginId);
			}
			return cached;
		}
	}

	/**
	 * Returns an enumeration containing only the default locale
	 */
	private static Enumeration<Locale> getDefaultLocales() {
		// This is the JVM default, i.e. the server's locale rather than the client's.
		Locale defaultLocale = Locale.getDefault();
		Set<Locale> defaultLocaleSet = Collections.singleton(defaultLocale);
		Enumeration<Locale> defaultLocales = Collections.enumeration(defaultLocaleSet);
		return defaultLocales;
	}

	/**
	 * Returns the English (original) version of the string
	 */
	private static String getEnglishString(Object receiver, String baseName, String key) {
		String message = null;
		final ClassLoader classLoader = getClassLoader(receiver, null);
		try {
			// With the standard lookup, a missing English bundle falls through to the default
			// locale's bundle before the base bundle.
			ResourceBundle bundle = ResourceBundle.getBundle(baseName, Locale.ENGLISH, classLoader);
			message = getMessage(key, bundle);
		} catch (MissingResourceException e) {
			// the message will indicate the missing bundle name
			message = getMissingBundleMessage(baseName);
		}
		return message;
	}

	//~ Convenience static methods */

	/**
	 * @return
	 * 		the locales in descending order of preference
	 */
	public static Enumeration<Locale> getLocales(HttpRequest httpRequest) {
		HttpServletRequest request =
			(HttpServletRequest)httpRequest.getParams().getParameter("com.ibm.team.jfs.servlet.request"); //$NON-NLS-1$
		return getLocales(request);
	}

	/**
	 * @return the locales for the request in order of preference; or the default locale
	 */
	public static Enumeration<Locale> getLocales(HttpServletRequest httpServletRequest) {
		Enumeration<Locale> result;
		if (httpServletRequest == null) {
			/*
			 * This is just to be extra kind...
			 */
			result = getDefaultLocales();

		} else {
			try {
				// Per the servlet API this is Accept-Language order, or the server default locale
				// when the header is absent.
				result = httpServletRequest.getLocales();

			} catch (NullPointerException e) {
				/*
				 * Fall back to the default locale. The situation is logged only once.
				 */
				if (!WAS_NPE_LOGGED.getAndSet(true)) {
					// Logged once per JVM; later failures fall back silently.
					LoggingConcerns.CONFIG.info("Unable to determine client locale, falling back to server locale"); //$NON-NLS-1$
					LoggingConcerns.CONFIG.debug(e);
				}
				result = getDefaultLocales();
			}
		}
		return result;
	}

	/**
	 * @return Get the localized string, or a debug message if it's missing.
	 */
	private static String getMessage(String key, ResourceBundle bundle) {
		String message;
		try {
			message = bundle.getString(key);
		} catch (MissingResourceException e) {
			checkForWrongKey(key, bundle);
			message = NLS.bind(MISSING_KEY, key);
		}
		return message;
	}

	/**
	 * @return a debug message indicating the bundle name that is missing
	 */
	private static String getMissingBundleMessage(String baseName) {
		String message;
		message = NLS.bind(MISSING_BUNDLE, baseName);
		return message;
	}

	/**
	 * Returns the string from the resource bundle, using the locales of the
	 * request in the current service context.
	 *
	 * @param receiver
	 * 		the Class or object whose class loader should be
	 * 		used to find the resource bundle
	 * @param baseName
	 * 		the base name of the resource bundle, a fully qualified class name
	 * @param key
	 * 		the key to look up in the resource bundle
	 * @return the string from the resource bundle in the correct locale
	 * @throws IllegalArgumentException
	 * 		if receiver, baseName, or key are null
	 */
	public static String getString(Object receiver, String baseName, String key) {
		if (receiver == null) {
			throw new IllegalArgumentException("receiver must not be null"); //$NON-NLS-1$
		}
		if (baseName == null) {
			throw new IllegalArgumentException("bundleName must not be null"); //$NON-NLS-1$
		}
		if (key == null) {
			throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
		}
		final Enumeration<Locale> locales = getLocales();
		return getString(receiver, baseName, key, locales);
	}

	private static final ITeamServiceContext getServiceContext() {
		ITeamServiceContext context = TeamServiceContext.getCurrent();
		return context;
	}

	/**
	 * Retrieves the locales from the request using the service context,
	 * or the default locale if there is no context or request.
	 */
	public static Enumeration<Locale> getLocales() {
		final Enumeration<Locale> result;
		ITeamServiceContext teamServiceContext = getServiceContext();
		if (teamServiceContext == null) {
			// sometimes there's no context
			result = getDefaultLocales();

		} else {
			HttpServletRequest httpServletRequest = teamServiceContext.getHttpServletRequest();
			if (httpServletRequest == null) {
				// sometimes there's no request
				result = getDefaultLocales();

			} else {
				result = httpServletRequest.getLocales();
			}
		}
		return result;
	}

	/**
	 * @throws IllegalArgumentException
	 * 		if receiver, bundleName, or key are null
	 */
	public static String getString(Object receiver, String baseName, String key, HttpRequest httpRequest) {
		if (receiver == null) {
			throw new IllegalArgumentException("receiver must not be null"); //$NON-NLS-1$
		}
		if (baseName == null) {
			throw new IllegalArgumentException("bundleName must not be null"); //$NON-NLS-1$
		}
		if (key == null) {
			throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
		}
		Enumeration<Locale> locales = getLocales(httpRequest);
		return getString(receiver, baseName, key, locales);
	}

	/**
	 * @throws IllegalArgumentException
	 * 		if receiver, bundleName, or key are null
	 */
	public static String getString(Object receiver, String baseName, String key, HttpServletRequest httpServletRequest) {
		if (receiver == null) {
			throw new IllegalArgumentException("receiver must not be null"); //$NON-NLS-1$
		}
		if (baseName == null) {
			throw new IllegalArgumentException("bundleName must not be null"); //$NON-NLS-1$
		}
		if (key == null) {
			throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
		}
		Enumeration<Locale> locales = getLocales(httpServletRequest);
		return getString(receiver, baseName, key, locales);
	}

	/**
	 * Get the value for the key in the given bundle name, associated with the receiver's
	 * class loader, for the given set of locales.
	 */
	public static String getString(Object receiver, String baseName, String key, Enumeration<Locale> locales,
		String pluginId) {
		String message = null;
		ClassLoader classLoader = getClassLoader(receiver, pluginId);
		ResourceBundle bundle = null;
		// The enumeration is consumed. getMessage returns the missing-key placeholder rather than
		// null, so the first locale whose bundle loads ends the loop even if it lacks the key, and
		// the English fallback is then skipped.
		while (message == null && locales.hasMoreElements()) {
			Locale locale = locales.nextElement();
			try {
				bundle = ResourceBundle.getBundle(baseName, locale, classLoader);
				message = getMessage(key, bundle);
			} catch (MissingResourceException e) {
				// no bundle for this locale, try the next one
			}
		}
		// Reached only when the enumeration was empty or no bundle loaded for any locale.
		if (message == null) {
			// fall back to the English string
			message = getEnglishString(receiver, baseName, key);
		}
		return message;
	}

	/**
	 * @see #getString(Object, String, String, Enumeration, String)
	 */
	public static String getString(Object receiver, String baseName, String key, Enumeration<Locale> locales) {
		// A null pluginId leaves the prefix of a cached loader wrapper unchanged.
		return getString(receiver,baseName,key,locales,null);
	}

	//~ Constructors */

	private ClientMessages() {
	}

}
