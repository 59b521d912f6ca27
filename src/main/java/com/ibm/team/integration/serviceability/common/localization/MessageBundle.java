package com.ibm.team.integration.serviceability.common.localization;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * The messages of a resource bundle (a properties file on the class path). A text takes its
 * arguments at {0}, {1} ... ; a key that the bundle does not have reads as "!key!".
 */
public class MessageBundle {

	/** The key suffix of the explanation of a message. */
	private static final String EXPLANATION_SUFFIX = ".explanation"; //$NON-NLS-1$

	/** The key suffix of the user action of a message. */
	private static final String USER_ACTION_SUFFIX = ".useraction"; //$NON-NLS-1$

	private final String bundleName;
	private final ClassLoader classLoader;

	/**
	 * @param bundleName the base name of the bundle, e.g. "com.example.nls.messages"
	 * @param classLoader the loader that finds the bundle
	 */
	public MessageBundle(String bundleName, ClassLoader classLoader) {
		if (bundleName == null) {
			throw new IllegalArgumentException("bundleName must not be null"); //$NON-NLS-1$
		}
		this.bundleName = bundleName;
		this.classLoader = classLoader != null ? classLoader : MessageBundle.class.getClassLoader();
	}

	/**
	 * @return the message of the key with the arguments bound
	 */
	public IMessage message(String key, Object... args) {
		return new Message(key, args == null ? new Object[0] : args.clone());
	}

	/**
	 * @return the text of the key in the locale, or null when the bundle lacks the key
	 */
	String lookup(String key, Locale locale) {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale == null ? Locale.ENGLISH : locale, classLoader);
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}

	String format(String key, Object[] args, Locale locale, boolean required) {
		String text = lookup(key, locale);
		if (text == null) {
			return required ? "!" + key + "!" : null; //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (args.length == 0) {
			return text;
		}
		return new MessageFormat(text, locale == null ? Locale.ENGLISH : locale).format(args);
	}

	private final class Message implements IMessage {
		private final String key;
		private final Object[] args;

		Message(String key, Object[] args) {
			this.key = key;
			this.args = args;
		}

		@Override
		public String getEnglishString() {
			return format(key, args, Locale.ENGLISH, true);
		}

		@Override
		public String getClientString(HttpServletRequest request) {
			return format(key, args, localeOf(request), true);
		}

		@Override
		public String getClientStringExplanation(HttpServletRequest request) {
			return format(key + EXPLANATION_SUFFIX, args, localeOf(request), false);
		}

		@Override
		public String getClientStringUserAction(HttpServletRequest request) {
			return format(key + USER_ACTION_SUFFIX, args, localeOf(request), false);
		}

		@Override
		public String getServerStringExplanation() {
			return format(key + EXPLANATION_SUFFIX, args, Locale.getDefault(), false);
		}

		private Locale localeOf(HttpServletRequest request) {
			Locale locale = request == null ? null : request.getLocale();
			return locale == null ? Locale.ENGLISH : locale;
		}

		@Override
		public String toString() {
			return getEnglishString();
		}
	}
}
