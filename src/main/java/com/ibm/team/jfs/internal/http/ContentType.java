package com.ibm.team.jfs.internal.http;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A media type, such as "application/atom+xml;type=feed": its type, subtype and parameters,
 * the type and subtype kept in lower case. A value that is null or not well-formed (see
 * {@link ContentTypes#validateContentType(String)}) matches nothing.
 */
public class ContentType {

	private static final String ANY = "*"; //$NON-NLS-1$
	private static final String TSPECIALS = "()<>@,;:\\\"/[]?="; //$NON-NLS-1$

	private final String value;
	private String type;
	private String subtype;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	/**
	 * @param value a media type, as in a Content-Type header, or null
	 */
	public ContentType(String value) {
		this.value = value;
		if (value != null) {
			parseInto(value);
		}
	}

	/**
	 * @return whether the given media type has this one's type and subtype ("*" in this one
	 *         matching any); parameters are not compared
	 */
	public boolean matches(String contentType) {
		ContentType other = parse(contentType);
		return other != null && coversLeniently(other);
	}

	/** @see #matches(String) */
	public boolean matches(ContentType contentType) {
		return contentType != null && contentType.type != null && coversLeniently(contentType);
	}

	@Override
	public String toString() {
		return value;
	}

	/** @return the media type parsed, or null when the value is null or not well-formed */
	static ContentType parse(String value) {
		if (value == null) {
			return null;
		}
		ContentType contentType = new ContentType(value);
		return contentType.type == null ? null : contentType;
	}

	/** Lenient: a "*" on either side matches any type or subtype; no parameters compared. */
	boolean coversLeniently(ContentType other) {
		if (type == null || other.type == null) {
			return false;
		}
		if (ANY.equals(type) || ANY.equals(other.type)) {
			return true;
		}
		if (!type.equals(other.type)) {
			return false;
		}
		return ANY.equals(subtype) || ANY.equals(other.subtype) || subtype.equals(other.subtype);
	}

	/** Strict: the same type and subtype, no "*", and each parameter of this one in the other. */
	boolean coversStrictly(ContentType other) {
		if (type == null || other.type == null || ANY.equals(type) || ANY.equals(subtype)) {
			return false;
		}
		return type.equals(other.type) && subtype.equals(other.subtype)
				&& ContentTypes.sameParameters(parameters, other.parameters);
	}

	private void parseInto(String text) {
		String[] segments = splitParameters(text);
		if (segments == null) {
			return;
		}
		String mediaType = segments[0].trim();
		int slash = mediaType.indexOf('/');
		if (slash == -1) {
			return;
		}
		String parsedType = mediaType.substring(0, slash).trim();
		String parsedSubtype = mediaType.substring(slash + 1).trim();
		if (!isToken(parsedType) || !isToken(parsedSubtype)) {
			return;
		}
		for (int i = 1; i < segments.length; i++) {
			String segment = segments[i].trim();
			int equals = segment.indexOf('=');
			if (equals == -1) {
				return;
			}
			String name = segment.substring(0, equals).trim();
			String parameterValue = segment.substring(equals + 1).trim();
			if (!isToken(name)) {
				return;
			}
			if (parameterValue.length() >= 2 && parameterValue.startsWith("\"") && parameterValue.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
				parameterValue = parameterValue.substring(1, parameterValue.length() - 1).replace("\\\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (!isToken(parameterValue)) {
				return;
			}
			parameters.put(name.toLowerCase(Locale.ENGLISH), parameterValue);
		}
		type = parsedType.toLowerCase(Locale.ENGLISH);
		subtype = parsedSubtype.toLowerCase(Locale.ENGLISH);
	}

	/** @return the text split at the semicolons outside quotes, or null if a quote is left open */
	private static String[] splitParameters(String text) {
		java.util.List<String> segments = new java.util.ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' && (i == 0 || text.charAt(i - 1) != '\\')) {
				quoted = !quoted;
			} else if (c == ';' && !quoted) {
				segments.add(text.substring(start, i));
				start = i + 1;
			}
		}
		if (quoted) {
			return null;
		}
		segments.add(text.substring(start));
		return segments.toArray(new String[segments.size()]);
	}

	private static boolean isToken(String text) {
		if (text.length() == 0) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c <= ' ' || c >= 127 || TSPECIALS.indexOf(c) != -1) {
				return false;
			}
		}
		return true;
	}
}
