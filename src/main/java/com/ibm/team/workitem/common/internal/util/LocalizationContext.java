package com.ibm.team.workitem.common.internal.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The locale that texts, dates and numbers are given in for one reader.
 */
public final class LocalizationContext {

	private final Locale fLocale;

	private LocalizationContext(Locale locale) {
		fLocale = locale;
	}

	/**
	 * @return a context for the default locale of this Java virtual machine
	 */
	public static LocalizationContext getDefault() {
		return new LocalizationContext(Locale.getDefault());
	}

	/**
	 * @param locale a locale, or null for the default locale
	 * @return a context for the given locale
	 */
	public static LocalizationContext createCustomContext(Locale locale) {
		return new LocalizationContext(locale != null ? locale : Locale.getDefault());
	}

	/**
	 * @return the locale of this context
	 */
	public Locale getLocale() {
		return fLocale;
	}

	/**
	 * Looks a key up in a message bundle, in the locale of this context.
	 *
	 * @param clazz a class whose class loader sees the bundle
	 * @param bundleName the base name of the bundle
	 * @param key the key
	 * @return the text for the key, or the key enclosed in '!' when the bundle lacks it
	 */
	public String getString(Class<?> clazz, String bundleName, String key) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName, fLocale, clazz.getClassLoader());
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * @param context a context, or null for the default one
	 * @return a format for decimal numbers in the locale of the context
	 */
	public static NumberFormat createDecimalFormat(LocalizationContext context) {
		Locale locale = context != null ? context.getLocale() : Locale.getDefault();
		return NumberFormat.getNumberInstance(locale);
	}

	/**
	 * @param context a context, or null for the default one
	 * @param dateStyle the style of the date part ({@link DateFormat#SHORT} ...)
	 * @param timeStyle the style of the time part ({@link DateFormat#SHORT} ...)
	 * @return a format for dates with times in the locale of the context
	 */
	public static DateFormat createDateTimeFormat(LocalizationContext context, int dateStyle, int timeStyle) {
		Locale locale = context != null ? context.getLocale() : Locale.getDefault();
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
	}
}
