package com.ibm.team.repository.common.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of a package: the bundle <code>messages</code> beside the class it is found for, in
 * one locale. A key (or bundle) that is missing is given back as "!key!".
 */
public class MessageBundle {

	private static final String BUNDLE = "messages"; //$NON-NLS-1$

	private static final ResourceBundle.Control NO_FALLBACK = ResourceBundle.Control
			.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private final String bundleName;

	private final ClassLoader loader;

	private final Locale locale;

	private MessageBundle(String bundleName, ClassLoader loader, Locale locale) {
		this.bundleName = bundleName;
		this.loader = loader;
		this.locale = locale;
	}

	/**
	 * @param forClass a class of the package whose texts are wanted
	 * @return the texts of the package, in the default locale
	 */
	public static MessageBundle findBundle(Class<?> forClass) {
		String name = forClass.getName();
		int dot = name.lastIndexOf('.');
		String bundleName = dot < 0 ? BUNDLE : name.substring(0, dot + 1) + BUNDLE;
		ClassLoader loader = forClass.getClassLoader();
		return new MessageBundle(bundleName, loader != null ? loader : ClassLoader.getSystemClassLoader(), null);
	}

	/**
	 * @param locales the locales a reader accepts, the one preferred first; may be null
	 * @return the same texts in the first of the locales that the bundle is translated to, else in
	 *         the bundle's own base texts; this bundle where no locales are given
	 */
	public MessageBundle findBundle(Enumeration<Locale> locales) {
		if (locales == null || !locales.hasMoreElements()) {
			return this;
		}
		while (locales.hasMoreElements()) {
			Locale candidate = locales.nextElement();
			try {
				ResourceBundle found = ResourceBundle.getBundle(bundleName, candidate, loader, NO_FALLBACK);
				if (!found.getLocale().getLanguage().isEmpty()) {
					return new MessageBundle(bundleName, loader, candidate);
				}
			} catch (MissingResourceException e) {
				// no texts in this package at all: the base ones answer with "!key!"
				break;
			}
		}
		return new MessageBundle(bundleName, loader, Locale.ROOT);
	}

	/**
	 * @return the text of the key
	 */
	public String getString(String key) {
		try {
			ResourceBundle bundle = locale == null ? ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader)
					: ResourceBundle.getBundle(bundleName, locale, loader, NO_FALLBACK);
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * @return the text of the key with each <code>{n}</code> replaced by argument n
	 */
	public String getString(String key, Object... args) {
		return NLS.bind(getString(key), args);
	}
}
