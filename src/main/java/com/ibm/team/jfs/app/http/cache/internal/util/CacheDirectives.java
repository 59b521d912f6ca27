package com.ibm.team.jfs.app.http.cache.internal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpMessage;

/**
 * The Cache-Control directives of an HTTP message (RFC 2616, 14.9): each directive by its name
 * (compared without regard to case), with its value if it has one (a quoted value unquoted).
 * Delta-seconds values are given in milliseconds.
 */
public abstract class CacheDirectives {

	private final Map<String, String> directives = new LinkedHashMap<String, String>();

	protected CacheDirectives(HttpMessage message) {
		for (Header header : message.getHeaders("Cache-Control")) { //$NON-NLS-1$
			parse(header.getValue());
		}
	}

	private void parse(String value) {
		int i = 0;
		int n = value.length();
		while (i < n) {
			// the name, up to '=' or ','
			int start = i;
			while (i < n && value.charAt(i) != '=' && value.charAt(i) != ',') {
				i++;
			}
			String name = value.substring(start, i).trim().toLowerCase(Locale.ENGLISH);
			String directiveValue = null;
			if (i < n && value.charAt(i) == '=') {
				i++;
				while (i < n && value.charAt(i) == ' ') {
					i++;
				}
				if (i < n && value.charAt(i) == '"') {
					StringBuilder quoted = new StringBuilder();
					i++;
					while (i < n && value.charAt(i) != '"') {
						if (value.charAt(i) == '\\' && i + 1 < n) {
							i++;
						}
						quoted.append(value.charAt(i++));
					}
					i++;
					directiveValue = quoted.toString();
					while (i < n && value.charAt(i) != ',') {
						i++;
					}
				} else {
					start = i;
					while (i < n && value.charAt(i) != ',') {
						i++;
					}
					directiveValue = value.substring(start, i).trim();
				}
			}
			if (name.length() != 0 && !directives.containsKey(name)) {
				directives.put(name, directiveValue);
			}
			i++;
		}
	}

	/** @return whether the message has the directive */
	public boolean hasDirective(String name) {
		return directives.containsKey(name.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * @param value the value, or null for a directive without one
	 * @return whether the message has the directive with that value
	 */
	public boolean hasValue(String name, String value) {
		String key = name.toLowerCase(Locale.ENGLISH);
		if (!directives.containsKey(key)) {
			return false;
		}
		String held = directives.get(key);
		return value == null ? held == null : value.equals(held);
	}

	/** @return the value of the directive, or null when it is missing or has none */
	public String get(String name) {
		return directives.get(name.toLowerCase(Locale.ENGLISH));
	}

	/** @return the delta-seconds value of the directive in milliseconds, or null when it has none */
	protected Long getMillis(String name) {
		String value = get(name);
		if (value == null) {
			return null;
		}
		try {
			return Long.valueOf(Long.parseLong(value.trim()) * 1000L);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** @return the header names a directive's value lists, none when it has no value */
	protected List<String> getFields(String name) {
		String value = get(name);
		if (value == null) {
			return Collections.emptyList();
		}
		List<String> fields = new ArrayList<String>();
		for (String field : value.split(",")) { //$NON-NLS-1$
			if (field.trim().length() != 0) {
				fields.add(field.trim());
			}
		}
		return fields;
	}

	/** @return whether the message has the no-store directive */
	public boolean noStore() {
		return hasDirective("no-store"); //$NON-NLS-1$
	}

	/** @return the max-age directive in milliseconds, or null */
	public Long getMaxAge() {
		return getMillis("max-age"); //$NON-NLS-1$
	}
}
