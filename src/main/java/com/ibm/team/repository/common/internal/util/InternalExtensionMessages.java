package com.ibm.team.repository.common.internal.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Holds the locales in which {@link com.ibm.team.repository.common.util.ExtensionMessages} translates
 * the texts of extensions. Unless a provider is set (the server sets one that gives the locales of the
 * client whose request is served), the default locale is used.
 */
public class InternalExtensionMessages {

	/**
	 * Gives the locales to translate in, the preferred first.
	 */
	public interface ILocaleProvider {

		/**
		 * @return the locales, the preferred first; at least one
		 */
		Enumeration<Locale> getLocales();
	}

	private static final ILocaleProvider DEFAULT_LOCALE_PROVIDER = new ILocaleProvider() {
		public Enumeration<Locale> getLocales() {
			return Collections.enumeration(Collections.singleton(Locale.getDefault()));
		}
	};

	private static final InternalExtensionMessages INSTANCE = new InternalExtensionMessages();

	private volatile ILocaleProvider localeProvider = DEFAULT_LOCALE_PROVIDER;

	private InternalExtensionMessages() {
	}

	/**
	 * @return the one instance
	 */
	public static InternalExtensionMessages getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the provider of the locales now in use
	 */
	public ILocaleProvider getLocaleProvider() {
		return localeProvider;
	}

	/**
	 * Sets the provider of the locales; null sets back the one that gives the default locale.
	 */
	public void setLocaleProvider(ILocaleProvider provider) {
		localeProvider = provider == null ? DEFAULT_LOCALE_PROVIDER : provider;
	}
}
