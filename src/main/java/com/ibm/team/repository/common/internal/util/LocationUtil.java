package com.ibm.team.repository.common.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * Helpers for the URIs of locations: percent-encoding and decoding of their text, their query
 * strings, and the named identifiers of items.
 */
public final class LocationUtil {

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	private static final char[] HEX = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	/** characters other than letters and digits that URIs hold as they are */
	private static final String URI_CHARS = "-._~:/?#[]@!$&'()*+,;="; //$NON-NLS-1$

	/** characters other than letters and digits that a path segment or query value holds as they are */
	private static final String COMPONENT_CHARS = "-._~!$'()*,;:@"; //$NON-NLS-1$

	private LocationUtil() {
		// static helpers only
	}

	/**
	 * Percent-encodes (as UTF-8) the characters of the text that a URI may not hold, such as
	 * spaces, '%' and all that is not ASCII. The characters that give a URI its structure ('/',
	 * '?', '&', '=', ...) are left as they are.
	 */
	public static String encode(String text) {
		return encode(text, URI_CHARS);
	}

	/**
	 * Percent-encodes the text for use as one path segment, one query key or one query value: as
	 * {@link #encode(String)}, but '/', '?', '#', '&', '=' and '+' are encoded too.
	 */
	public static String encodeComponent(String text) {
		return encode(text, COMPONENT_CHARS);
	}

	private static String encode(String text, String allowed) {
		byte[] bytes;
		try {
			bytes = text.getBytes(UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder buf = new StringBuilder(bytes.length + 16);
		for (byte b : bytes) {
			int c = b & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c < 0x80 && allowed.indexOf(c) >= 0)) {
				buf.append((char) c);
			} else {
				buf.append('%').append(HEX[c >> 4]).append(HEX[c & 0xf]);
			}
		}
		return buf.toString();
	}

	/**
	 * Decodes the percent-encoded (UTF-8) characters of the text. A '%' not followed by two hex
	 * digits is kept as it is; '+' stays a '+'.
	 */
	public static String decode(String text) {
		if (text == null || text.indexOf('%') < 0) {
			return text;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(text.length());
		StringBuilder buf = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '%' && i + 2 < text.length() && hex(text.charAt(i + 1)) >= 0 && hex(text.charAt(i + 2)) >= 0) {
				bytes.write(hex(text.charAt(i + 1)) << 4 | hex(text.charAt(i + 2)));
				i += 3;
				continue;
			}
			flush(bytes, buf);
			buf.append(c);
			i++;
		}
		flush(bytes, buf);
		return buf.toString();
	}

	private static void flush(ByteArrayOutputStream bytes, StringBuilder buf) {
		if (bytes.size() > 0) {
			try {
				buf.append(bytes.toString(UTF8));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			bytes.reset();
		}
	}

	private static int hex(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return -1;
	}

	/**
	 * Reads a query string ("a=1&b=2&a=3") into a map from each (decoded) key to all its
	 * (decoded) values, in the order they come. A key without '=' has the value "". Empty parts
	 * (as from a leading '&') are skipped.
	 *
	 * @return a map from String to String[], empty (never <code>null</code>) for a
	 *         <code>null</code> or empty query
	 */
	public static Map<String, String[]> parseQueryParameters(String query) {
		Map<String, List<String>> lists = new LinkedHashMap<String, List<String>>();
		if (query != null) {
			for (String part : query.split("&")) { //$NON-NLS-1$
				if (part.length() == 0) {
					continue;
				}
				int eq = part.indexOf('=');
				String key = decode(eq < 0 ? part : part.substring(0, eq));
				String value = eq < 0 ? "" : decode(part.substring(eq + 1)); //$NON-NLS-1$
				List<String> values = lists.get(key);
				if (values == null) {
					values = new ArrayList<String>(1);
					lists.put(key, values);
				}
				values.add(value);
			}
		}
		Map<String, String[]> result = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, List<String>> entry : lists.entrySet()) {
			result.put(entry.getKey(), entry.getValue().toArray(new String[entry.getValue().size()]));
		}
		return result;
	}

	/**
	 * Writes a map from key to values back into a query string, each key and value encoded.
	 *
	 * @return the query string, "" for an empty map
	 */
	public static String queryString(Map<String, String[]> parameters) {
		StringBuilder buf = new StringBuilder();
		for (Iterator<Map.Entry<String, String[]>> it = parameters.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String[]> entry = it.next();
			String key = encodeComponent(entry.getKey());
			String[] values = entry.getValue();
			if (values == null || values.length == 0) {
				if (buf.length() > 0) {
					buf.append('&');
				}
				buf.append(key);
				continue;
			}
			for (String value : values) {
				if (buf.length() > 0) {
					buf.append('&');
				}
				buf.append(key).append('=').append(encodeComponent(value == null ? "" : value)); //$NON-NLS-1$
			}
		}
		return buf.toString();
	}

	/**
	 * @return whether the item's type has a named identifier: an attribute of its item class that
	 *         is marked as the id
	 */
	public static boolean hasNamedIdentifier(IItemHandle item) {
		return namedIdentifierAttribute(item.getItemType()) != null;
	}

	/**
	 * @return the value of the attribute that the item's type marks as its named identifier
	 * @throws IllegalArgumentException if the item is <code>null</code>
	 * @throws IllegalStateException if the type has no named identifier
	 */
	public static Object namedIdentifierPropValue(IItem item) {
		if (item == null) {
			throw new IllegalArgumentException("item must not be null"); //$NON-NLS-1$
		}
		EAttribute attribute = namedIdentifierAttribute(item.getItemType());
		if (attribute == null) {
			throw new IllegalStateException("Specified itemType contains no named identifier annotation"); //$NON-NLS-1$
		}
		EObject eObject = (EObject) item;
		EStructuralFeature feature = eObject.eClass().getEStructuralFeature(attribute.getName());
		return eObject.eGet(feature);
	}

	private static EAttribute namedIdentifierAttribute(IItemType itemType) {
		if (itemType == null) {
			return null;
		}
		EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(itemType.getNamespaceURI());
		if (ePackage == null) {
			return null;
		}
		EClassifier classifier = ePackage.getEClassifier(itemType.getName());
		if (!(classifier instanceof EClass)) {
			return null;
		}
		for (EAttribute attribute : ((EClass) classifier).getEAllAttributes()) {
			if (attribute.isID()) {
				return attribute;
			}
		}
		return null;
	}
}
