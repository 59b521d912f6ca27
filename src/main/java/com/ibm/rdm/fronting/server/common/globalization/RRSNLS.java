package com.ibm.rdm.fronting.server.common.globalization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpRequest;

/**
 * Gives the texts of the server's message classes in the locale of the request that the current
 * thread serves. A message class names its bundle in a public static BUNDLE_NAME field (a name
 * without a dot is taken relative to the class's package) and declares one public String field per
 * key; getNLS gives an object of the class whose fields hold the texts of that locale.
 */
public class RRSNLS {

	private static final String BUNDLE_NAME_FIELD = "BUNDLE_NAME"; //$NON-NLS-1$

	private static final String ACCEPT_LANGUAGE = "Accept-Language"; //$NON-NLS-1$

	private static final ThreadLocal<Locale> CURRENT_LOCALE = new ThreadLocal<Locale>();

	/** The filled objects, by message class and locale. */
	private static final Map<Class<?>, Map<Locale, Object>> CACHE = new ConcurrentHashMap<Class<?>, Map<Locale, Object>>();

	private RRSNLS() {
	}

	/**
	 * @return the locale of the current thread's request, or the default locale when none was set
	 */
	public static Locale getCurrentLocale() {
		Locale locale = CURRENT_LOCALE.get();
		return locale != null ? locale : Locale.getDefault();
	}

	/**
	 * Sets the locale of the current thread; null goes back to the default locale.
	 */
	public static void setCurrentLocale(Locale locale) {
		if (locale == null) {
			CURRENT_LOCALE.remove();
		} else {
			CURRENT_LOCALE.set(locale);
		}
	}

	/**
	 * Sets the locale of the current thread from the first language of the request's
	 * Accept-Language header; without one, the default locale.
	 */
	public static void setCurrentLocaleFromRequest(HttpRequest request) {
		Locale locale = null;
		Header header = request != null ? request.getFirstHeader(ACCEPT_LANGUAGE) : null;
		if (header != null && header.getValue() != null) {
			String first = header.getValue().split(",")[0]; //$NON-NLS-1$
			int semicolon = first.indexOf(';');
			if (semicolon >= 0) {
				first = first.substring(0, semicolon);
			}
			first = first.trim();
			if (first.length() > 0 && !"*".equals(first)) { //$NON-NLS-1$
				locale = Locale.forLanguageTag(first);
			}
		}
		setCurrentLocale(locale);
	}

	/**
	 * @return an object of the message class whose public String fields hold the texts of the
	 *         current thread's locale; a key the bundle does not have is given as "!key!"
	 */
	public static <T> T getNLS(Class<T> messagesClass) {
		Locale locale = getCurrentLocale();
		Map<Locale, Object> byLocale = CACHE.get(messagesClass);
		if (byLocale == null) {
			byLocale = new ConcurrentHashMap<Locale, Object>();
			CACHE.put(messagesClass, byLocale);
		}
		Object messages = byLocale.get(locale);
		if (messages == null) {
			messages = load(messagesClass, locale);
			byLocale.put(locale, messages);
		}
		return messagesClass.cast(messages);
	}

	private static <T> T load(Class<T> messagesClass, Locale locale) {
		T messages;
		try {
			Constructor<T> constructor = messagesClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			messages = constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(messagesClass.getName(), e);
		}
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle(bundleName(messagesClass), locale, messagesClass.getClassLoader());
		} catch (MissingResourceException e) {
			// every field gets the "!key!" form below
		}
		for (Field field : messagesClass.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() != String.class) {
				continue;
			}
			String key = field.getName();
			String text = bundle != null && bundle.containsKey(key) ? bundle.getString(key) : '!' + key + '!';
			try {
				field.setAccessible(true);
				field.set(messages, text);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(messagesClass.getName() + '.' + key, e);
			}
		}
		return messages;
	}

	private static String bundleName(Class<?> messagesClass) {
		String name;
		try {
			Field field = messagesClass.getDeclaredField(BUNDLE_NAME_FIELD);
			field.setAccessible(true);
			name = (String) field.get(null);
		} catch (Exception e) {
			name = "messages"; //$NON-NLS-1$
		}
		if (name.indexOf('.') < 0 && messagesClass.getPackage() != null) {
			name = messagesClass.getPackage().getName() + '.' + name;
		}
		return name;
	}
}
