package com.ibm.team.repository.common.util;

import com.ibm.team.repository.common.internal.util.InternalExtensionMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.wiring.BundleWiring;

/**
 * Translates the texts that extensions declare. A text that starts with "^" is the key of a text in
 * the localization files of the bundle that contributes the extension (the files its
 * Bundle-Localization header names); it is looked up in the locales that
 * {@link InternalExtensionMessages} gives, in their order. Any other text is given back as it is, and
 * so is a key that none of the locales has.
 */
public class ExtensionMessages {

	private static final String KEY_PREFIX = "^"; //$NON-NLS-1$

	private static final ResourceBundle.Control NO_FALLBACK =
			ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private ExtensionMessages() {
	}

	/**
	 * @param key the text, or "^" and the key of the text
	 * @param symbolicName the symbolic name of the bundle whose localization holds the key
	 * @return the translated text
	 */
	public static String getMessage(String key, String symbolicName) {
		if (key == null) {
			throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
		}
		if (symbolicName == null) {
			throw new IllegalArgumentException("symbolicName must not be null"); //$NON-NLS-1$
		}
		if (!key.startsWith(KEY_PREFIX)) {
			return key;
		}
		Bundle bundle = Platform.getBundle(symbolicName);
		if (bundle == null) {
			return key;
		}
		BundleWiring wiring = bundle.adapt(BundleWiring.class);
		if (wiring == null || wiring.getClassLoader() == null) {
			return key;
		}
		String baseName = bundle.getHeaders("").get(Constants.BUNDLE_LOCALIZATION); //$NON-NLS-1$
		if (baseName == null) {
			baseName = Constants.BUNDLE_LOCALIZATION_DEFAULT_BASENAME;
		}
		String id = key.substring(KEY_PREFIX.length());
		Enumeration<Locale> locales = InternalExtensionMessages.getInstance().getLocaleProvider().getLocales();
		while (locales.hasMoreElements()) {
			try {
				ResourceBundle texts = ResourceBundle.getBundle(baseName, locales.nextElement(), wiring.getClassLoader(), NO_FALLBACK);
				if (texts.containsKey(id)) {
					return texts.getString(id);
				}
			} catch (MissingResourceException e) {
				// no localization for this locale: try the next
			}
		}
		return key;
	}

	/**
	 * @return the translated value of the attribute of the element, or null when it has none
	 */
	public static String getAttribute(String name, IConfigurationElement element) {
		String value = element.getAttribute(name);
		return value == null ? null : getMessage(value, element.getContributor().getName());
	}

	/**
	 * @return the translated text of the element, or null when it has none
	 */
	public static String getValue(IConfigurationElement element) {
		String value = element.getValue();
		return value == null ? null : getMessage(value, element.getContributor().getName());
	}
}
