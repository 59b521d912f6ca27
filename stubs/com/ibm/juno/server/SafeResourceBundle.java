// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The messages of a servlet (its bundles and those of its superclasses, the nearest first) for one
 * locale. A missing key gives "{!!key}" instead of an exception.
 */
public class SafeResourceBundle extends ResourceBundle {

	private final List<ResourceBundle> bundles;
	private final Locale locale;

	public SafeResourceBundle(List<ResourceBundle> bundles, Locale locale) {
		this.bundles = bundles;
		this.locale = locale;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	protected Object handleGetObject(String key) {
		for (ResourceBundle b : bundles)
			if (b.containsKey(key))
				return b.getObject(key);
		return "{!!" + key + "}";
	}

	@Override
	public boolean containsKey(String key) {
		for (ResourceBundle b : bundles)
			if (b.containsKey(key))
				return true;
		return false;
	}

	@Override
	public Enumeration<String> getKeys() {
		Set<String> s = new LinkedHashSet<String>();
		for (ResourceBundle b : bundles)
			s.addAll(Collections.list(b.getKeys()));
		return Collections.enumeration(s);
	}

	/** The message for the key, a {@link MessageFormat} pattern filled with the arguments. */
	public String getString(String key, Object... args) {
		String s;
		try {
			s = getString(key);
		} catch (MissingResourceException e) {
			s = "{!!" + key + "}";
		}
		return args == null || args.length == 0 || !containsKey(key) ? s : new MessageFormat(s, locale).format(args);
	}
}
