// Stand-in for the IBM JDK's security provider internals com.ibm.security (no registry serves them).
package com.ibm.security.jgss.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of the security code, from the resource bundle
 * {@code com.ibm.security.jgss.i18n.general} (general messages) or
 * {@code com.ibm.security.jgss.i18n.exception} (exception messages). A key that the bundle lacks (or a
 * bundle that is missing) stands for itself.
 */
public final class PropertyResource implements I18NResource {

	private static final PropertyResource GENERAL = new PropertyResource("com.ibm.security.jgss.i18n.general");
	private static final PropertyResource EXCEPTION = new PropertyResource("com.ibm.security.jgss.i18n.exception");

	private final String bundleName;

	private PropertyResource(String bundleName) {
		this.bundleName = bundleName;
	}

	public static PropertyResource getGeneralInstance() {
		return GENERAL;
	}

	public static PropertyResource getExceptionInstance() {
		return EXCEPTION;
	}

	@Override
	public String getString(String key) {
		try {
			return ResourceBundle.getBundle(bundleName).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	@Override
	public String getFormattedString(String key, Object[] args) {
		String s = getString(key);
		if (args == null || args.length == 0)
			return s;
		try {
			return MessageFormat.format(s, args);
		} catch (IllegalArgumentException e) {
			StringBuilder sb = new StringBuilder(s);
			for (Object a : args)
				sb.append(' ').append(a);
			return sb.toString();
		}
	}
}
