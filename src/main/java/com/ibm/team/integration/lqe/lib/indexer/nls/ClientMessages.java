package com.ibm.team.integration.lqe.lib.indexer.nls;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

public class ClientMessages {
	
	/**
	 * Order matters: the lookup returns the first entry whose language matches. English must come
	 * before the en test entries, or a request for en_US would stop at a test locale. Locale
	 * upper-cases the country, so new Locale("en", "zz") has country "ZZ", which is what the
	 * test-locale check compares against.
	 */
	private static final Locale[] SUPPORTED_LOCALES = new Locale[] {
		Locale.ENGLISH, 
		Locale.GERMAN,
		Locale.JAPANESE,
		Locale.SIMPLIFIED_CHINESE,
		Locale.TRADITIONAL_CHINESE,
		Locale.ITALIAN,
		Locale.FRENCH,
		Locale.KOREAN,
	    new Locale("cs"), //$NON-NLS-1$
	    new Locale("hu"),	//$NON-NLS-1$
	    new Locale("pl"), //$NON-NLS-1$
	    new Locale("pt", "br"), //$NON-NLS-1$ //$NON-NLS-2$
	    new Locale("ru"),	//$NON-NLS-1$
	    new Locale("tr"), //$NON-NLS-1$
	    new Locale("es"), //$NON-NLS-1$

		// test locales, matched only exactly
		new Locale("en", "zz"), //$NON-NLS-1$ //$NON-NLS-2$
		new Locale("en", "rr"), //$NON-NLS-1$ //$NON-NLS-2$
		new Locale("en", "aa"), //$NON-NLS-1$ //$NON-NLS-2$
	};
	
	private static final String MISSING_BUNDLE = "!Missing bundle {0}!"; //$NON-NLS-1$
	private static final String MISSING_KEY = "!{0}!"; //$NON-NLS-1$
	/**
	 * Weak keys and weakly referenced values let a class loader and its lookup loader be
	 * collected. A cleared reference is rebuilt on the next call. WeakHashMap is not thread-safe,
	 * hence the lock below.
	 */
	private static Map<ClassLoader, WeakReference<LocaleLookupClassLoader>> cache = new WeakHashMap<ClassLoader, WeakReference<LocaleLookupClassLoader>>();

	/**
	 * Throws a runtime exception with a message about a key naming error in the
	 * resource bundle if the key with or without the "_NoId." prefix exists
	 * in the resource bundle instead. Does nothing otherwise.
	 * 
	 * @param key
	 *            The key to check
	 * @param resourceBundle
	 *            The resource bundle to search in
	 */
	private static void checkForWrongKey(String key,
			ResourceBundle resourceBundle) {
		// Reached only after the key was missing. Example: "foo" is missing while "_NoId.foo"
		// exists, or the reverse, so the method throws and names both keys. The RuntimeException
		// is not a MissingResourceException, so it escapes the catch below.
		String prefix = "_NoId."; //$NON-NLS-1$
		
		// The current key starts with the prefix
		boolean prefixExists = key.startsWith(prefix);

		// Search for the key without the id prefix
		String newKey = prefixExists ? key.substring(prefix.length())
				: prefix + key;

		try {
			resourceBundle.getString(newKey);
			String error = String
					.format("The message key \"%s\" is wrong. It should be \"%s\".", key, newKey); //$NON-NLS-1$
			throw new RuntimeException(error);
		} catch (MissingResourceException e) {
			// Expected...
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
	 * The object may be a ClassLoader, a Class, or any instance, whose class loader is then used.
	 * One lookup loader is kept per class loader and shared by all callers.
	 */
	private static ClassLoader getClassLoader(Object object, String prefix) {
		
		// get the correct classLoader to use to find a resource bundle
		ClassLoader classLoader;
		if (object instanceof ClassLoader) {
			classLoader = (ClassLoader) object;
		} else {
			Class<?> clazz = getClass(object);
			classLoader = clazz.getClassLoader();
		}
		
		// guard the shared cache
		synchronized (cache) {
			// see if we already have the classLoader cached
			WeakReference<LocaleLookupClassLoader> ref = cache.get(classLoader);
			
			LocaleLookupClassLoader result = null;
			
			if (ref != null) {
				result = ref.get();
			}
			
			if (ref == null || result == null) {
				// not cached (or GCed)
				// make a new one and add to cache
				result = new LocaleLookupClassLoader(classLoader, prefix);
				cache.put(classLoader, new WeakReference<LocaleLookupClassLoader>(result));
			}
			
			// Only the first non-null prefix sticks. A later call with a different prefix does not
			// replace it.
			if (result.getPrefix() == null && prefix != null) {
				result.setPrefix(prefix);
			}
			
			return result;
		}
	}
	
	/**
	 * The lookup is fixed to English. A missing English bundle yields the missing-bundle marker
	 * instead of an exception.
	 */
	private static String getEnglishString(Object receiver, String bundleName, String key) {
		
		String message;
		ClassLoader classLoader = getClassLoader(receiver, null);
	
		try {
			// will always use English format
			ResourceBundle resourceBundle = ResourceBundle.getBundle(
					bundleName,
					Locale.ENGLISH, classLoader);
			message = getMessage(key, resourceBundle);
		} catch (MissingResourceException e) {
			message = getMissingBundleMessage(bundleName);
		}
		return message;
	}
	
	/**
	 * A missing key never yields null: it gives the key in exclamation marks, or throws if the
	 * renamed key exists.
	 */
	private static String getMessage(String key, ResourceBundle resourceBundle) {
		String message;
		try {

			message = resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// No entry for the message key, so check here if the
			// existing key is a mistyped.
			checkForWrongKey(key, resourceBundle);

			// Use the "! !" format to indicate a missing key
			message = MessageFormat.format(MISSING_KEY, key);
		}
		return message;
	}
	
	private static String getMissingBundleMessage(String bundleName) {
		String message;
		message = MessageFormat.format(MISSING_BUNDLE, bundleName);
		return message;
	}

	/**
	 * Uses the best supported of the given locales, or English, to get a message
	 * from a message bundle. This should be the same message bundle that the
	 * receiver was created from.
	 * 
	 * @param receiver
	 *            A class deriving from the class in which the message bundle
	 *            with the specified name can be found either bundleName or
	 *            bundleName + bundle extension.
	 * @param bundleName - the bundleName
	 * @param key
	 *            The key corresponding to a message resource
	 * @param locales
	 *            The locales, in order of preference, to lookup a message
	 * @return the locale version of the message from the message bundle
	 */
	public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> locales) {
		return getString(receiver, bundleName, key, locales, null);
	}
	
	/**
	 * Uses the best supported of the given locales, or English, to get a message
	 * from a message bundle. This should be the same message bundle that the
	 * receiver was created from.
	 * 
	 * @param receiver
	 *            A class deriving from the class in which the message bundle
	 *            with the specified name can be found either bundleName or
	 *            bundleName + bundle extension.
	 * @param bundleName - the bundleName
	 * @param key
	 *            The key corresponding to a message resource
	 * @param locales
	 *            The locales, in order of preference, to lookup a message
	 * @param prefix - if not null, prepend this string on the file name and as a package name to look for the resource bundle.
	 * 				   caller is responsible for including the trailing "."
	 * @return the locale version of the message from the message bundle
	 */
	public static String getString(Object receiver, String bundleName, String key, Enumeration<Locale> locales, String prefix) {
		
		String message = null;
		ResourceBundle resourceBundle = null;
		/* If either there is an error, or the bundle was not found, use English */
		ClassLoader classLoader = getClassLoader(receiver, prefix);
		Locale locale = getBestSupportedLocale(locales);
		try {
			// will use localized bundle based on locale
			resourceBundle = ResourceBundle.getBundle(
					bundleName,
					locale, classLoader);
			message = getMessage(key, resourceBundle);
		} catch (MissingResourceException e) {
			// ok
		}

		// Null here means only that the localized bundle could not be found. A missing key already
		// produced its marker above, so it gets no English fallback.
		if (message == null) {
			message = getEnglishString(receiver, bundleName, key);
		}
		
		return message;
	}
	
	/**
	 * The first requested locale with a supported match wins, and later ones are tried only when
	 * earlier ones have none. Null or no match at all gives English.
	 */
	private static Locale getBestSupportedLocale(Enumeration<Locale> locales) {
		
		if (locales != null) {
			while (locales.hasMoreElements()) {
				Locale curLocale = locales.nextElement();
				for (Locale supportedLocale : SUPPORTED_LOCALES) {
					if (supportedLocale.getLanguage().equals(curLocale.getLanguage())) {
						// Test countries match only their exact entry: en_ZZ passes over English
						// and the other test entries until it reaches en_ZZ itself.
						if ((curLocale.getCountry().equals("ZZ") || curLocale.getCountry().equals("AA") || curLocale.getCountry().equals("RR"))
								&& (!supportedLocale.getCountry().equals(curLocale.getCountry()))) {
							
							// if the current locale is one of the test locales,
							// then check the supportedLocale.getCountry plus the language
							// so that it will only match zz/rr/aa if it is the exact supportedLocale
							continue;
						}
						
						if (!curLocale.getLanguage().equals("zh")) { //$NON-NLS-1$
							// normal processing for most languages (supports language + country)
							return supportedLocale;
						}
						// all other cases for the language, so CN, HK, SG, TW
						String curCountry = curLocale.getCountry();
						String supportedCountry = supportedLocale.getCountry();
						// zh with no country, SG or CN maps to simplified Chinese, and TW or HK
						// maps to traditional. Any other zh country matches neither entry, so the
						// next requested locale is tried.
						if ((curCountry.equals("") || curCountry.equals("SG") || curCountry.equals("CN")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								&& supportedCountry.equals("CN")) { //$NON-NLS-1$
							// return simplified zh
							return supportedLocale;
						}
						if ((curCountry.equals("TW") || curCountry.equals("HK")) && supportedCountry.equals("TW")) { //$NON-NLS-1$ //$NON-NLS-2$
							// only allow zh_TW for Hong Kong and Taiwan, don't allow zh_HK
							return supportedLocale;
						}
					}
				}
			}
		}
		return Locale.ENGLISH;
		
	}
	
	/** Do not allow a client of this class to instantiate this class */
	private ClientMessages() {

	}
}
