package com.ibm.team.repository.common.transport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for HTTP: the media types and character encodings the repository speaks, content type
 * headers, readers and writers in an encoding, list headers and entity tags.
 */
public class HttpUtil {

	/**
	 * A media type (MIME type) of a representation.
	 */
	public enum MediaType {

		JSON("application/json"), //$NON-NLS-1$

		/** the Atom Publishing Protocol */
		APP("application/atom+xml"), //$NON-NLS-1$

		XML("application/xml"), //$NON-NLS-1$

		/** XML sent as text */
		TEXT("text/xml"), //$NON-NLS-1$

		TEXT_PLAIN("text/plain"), //$NON-NLS-1$

		HTML("text/html"), //$NON-NLS-1$

		XHTML("application/xhtml+xml"), //$NON-NLS-1$

		RSS("application/rss+xml"), //$NON-NLS-1$

		FORM_URLENCODED("application/x-www-form-urlencoded"), //$NON-NLS-1$

		ANY("*/*"), //$NON-NLS-1$

		/** a media type that is none of the others */
		UNKNOWN("application/octet-stream"); //$NON-NLS-1$

		private final String mimeType;

		private MediaType(String mimeType) {
			this.mimeType = mimeType;
		}

		/**
		 * @return the MIME type, such as <code>application/json</code>
		 */
		@Override
		public String toString() {
			return mimeType;
		}

		/**
		 * @param mimeType a MIME type, without parameters
		 * @return the media type of that MIME type (case and surrounding white space aside), or
		 *         null if it is none of the known ones
		 */
		public static MediaType fromString(String mimeType) {
			if (mimeType == null) {
				return null;
			}
			String type = mimeType.trim();
			for (MediaType mediaType : values()) {
				if (mediaType != UNKNOWN && mediaType.mimeType.equalsIgnoreCase(type)) {
					return mediaType;
				}
			}
			return null;
		}
	}

	/**
	 * A character encoding of a representation.
	 */
	public enum CharsetEncoding {

		UTF8("UTF-8"), //$NON-NLS-1$

		ISO8859("ISO-8859-1"), //$NON-NLS-1$

		/** any encoding the server chooses */
		ANY("*"); //$NON-NLS-1$

		private final String name;

		private CharsetEncoding(String name) {
			this.name = name;
		}

		/**
		 * @return the name of the encoding, such as <code>UTF-8</code>
		 */
		@Override
		public String toString() {
			return name;
		}

		/**
		 * @return the charset of the encoding (UTF-8 for ANY)
		 */
		public Charset toCharset() {
			return Charset.forName(this == ANY ? UTF8.name : name);
		}
	}

	protected HttpUtil() {
		// static methods only; subclasses add their own
	}

	/**
	 * @return the value of a Content-Type header: the media type and, if one is given, its
	 *         charset parameter
	 */
	public static String contentTypeHeader(String mediaType, String charset) {
		if (charset == null || charset.length() == 0) {
			return mediaType;
		}
		return mediaType + ";charset=" + charset; //$NON-NLS-1$
	}

	/**
	 * @return a buffered reader of the stream in the encoding (UTF-8 for ANY)
	 */
	public static Reader createReader(InputStream in, CharsetEncoding encoding) {
		return new BufferedReader(new InputStreamReader(in, encoding.toCharset()));
	}

	/**
	 * @return a buffered writer to the stream in the encoding (UTF-8 for ANY)
	 */
	public static Writer createWriter(OutputStream out, CharsetEncoding encoding) {
		return new BufferedWriter(new OutputStreamWriter(out, encoding.toCharset()));
	}

	/**
	 * Splits the value of a list header (such as Accept or If-Match) into its elements: they are
	 * separated by commas outside quoted strings, white space around them is dropped, and empty
	 * ones are left out.
	 */
	public static List<String> splitHashRuleHeader(String header) {
		List<String> elements = new ArrayList<String>();
		if (header == null) {
			return elements;
		}
		StringBuilder element = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < header.length(); i++) {
			char c = header.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				element.append(c);
			} else if (c == '\\' && quoted && i + 1 < header.length()) {
				element.append(c).append(header.charAt(++i));
			} else if (c == ',' && !quoted) {
				add(elements, element);
			} else {
				element.append(c);
			}
		}
		add(elements, element);
		return elements;
	}

	private static void add(List<String> elements, StringBuilder element) {
		String value = element.toString().trim();
		if (value.length() > 0) {
			elements.add(value);
		}
		element.setLength(0);
	}

	/**
	 * Splits the value of a list header, as {@link #splitHashRuleHeader(String)} does, that must
	 * hold between min and max elements.
	 *
	 * @throws IllegalArgumentException if it holds fewer or more
	 */
	public static List<String> splitHashRuleHeader(String header, int min, int max) {
		List<String> elements = splitHashRuleHeader(header);
		if (elements.size() < min || elements.size() > max) {
			throw new IllegalArgumentException("Header must hold between " + min + " and " + max + " elements: " + header); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return elements;
	}

	/**
	 * @return the text without the slashes it ends with
	 */
	public static String trimTrailingSlash(String text) {
		if (text == null) {
			return null;
		}
		int end = text.length();
		while (end > 0 && text.charAt(end - 1) == '/') {
			end--;
		}
		return text.substring(0, end);
	}

	/**
	 * @return the text without the slashes it starts with
	 */
	public static String trimLeadingSlash(String text) {
		if (text == null) {
			return null;
		}
		int start = 0;
		while (start < text.length() && text.charAt(start) == '/') {
			start++;
		}
		return text.substring(start);
	}

	/**
	 * @return the time in milliseconds cut to whole seconds, as HTTP dates hold it
	 */
	public static long roundToSeconds(long millis) {
		return millis - millis % 1000;
	}

	/**
	 * @return whether the entity tag is a weak one (<code>W/"..."</code>)
	 */
	public static boolean isETagWeak(String eTag) {
		return eTag != null && eTag.startsWith("W/"); //$NON-NLS-1$
	}

	/**
	 * @return the text encoded for a URL (form encoding in UTF-8)
	 */
	public static String encode(String text) {
		return encode(text, CharsetEncoding.UTF8.toString());
	}

	/**
	 * @return the text encoded for a URL (form encoding in the named encoding)
	 */
	public static String encode(String text, String encoding) {
		try {
			return URLEncoder.encode(text, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
