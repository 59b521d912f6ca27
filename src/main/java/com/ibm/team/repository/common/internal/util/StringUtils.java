package com.ibm.team.repository.common.internal.util;

import com.ibm.team.repository.common.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for strings.
 */
public class StringUtils {

	private StringUtils() {
		// static methods only
	}

	/**
	 * @return whether the string is null or empty
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @return whether the string is made of decimal digits only (and is not empty)
	 */
	public static boolean isNumeric(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the texts of the elements, with the separator between them
	 */
	public static String join(Collection<?> elements, String separator) {
		StringBuilder b = new StringBuilder();
		for (Iterator<?> it = elements.iterator(); it.hasNext();) {
			b.append(it.next());
			if (it.hasNext()) {
				b.append(separator);
			}
		}
		return b.toString();
	}

	/**
	 * @return the texts of the elements, with the separator between them
	 */
	public static String join(Object[] elements, String separator) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < elements.length; i++) {
			if (i > 0) {
				b.append(separator);
			}
			b.append(elements[i]);
		}
		return b.toString();
	}

	/**
	 * @return the parts of the string between the separators, without surrounding white space,
	 *         empty parts left out, in a list that may be changed
	 */
	public static List<String> split(String s, String separator) {
		List<String> parts = new ArrayList<String>();
		if (s == null) {
			return parts;
		}
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(separator, start);
			if (end == -1) {
				end = s.length();
			}
			String part = s.substring(start, end).trim();
			if (part.length() > 0) {
				parts.add(part);
			}
			start = end + separator.length();
		}
		return parts;
	}

	/**
	 * Reads a list of pairs <code>key=value,key=value</code>: pairs are separated by commas, and
	 * a key from its value by the first '='. White space around keys and values is dropped, and
	 * pairs without '=' are left out.
	 *
	 * @return the pairs, in the order given
	 */
	public static Map<String, String> toMap(String s) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : split(s, ",")) { //$NON-NLS-1$
			int equals = pair.indexOf('=');
			if (equals > 0) {
				map.put(pair.substring(0, equals).trim(), pair.substring(equals + 1).trim());
			}
		}
		return map;
	}

	/**
	 * Reads an ISO 8601 time (<code>2010-08-20T19:18:16.100Z</code>, with any fraction or
	 * offset) or date (<code>2010-08-20</code>, midnight GMT).
	 *
	 * @return the time, or null for a null or empty string
	 * @throws IllegalArgumentException if the string is neither
	 */
	public static Date parseISO8601Date(String s) {
		if (isEmpty(s)) {
			return null;
		}
		try {
			return DateUtils.parseTimeISO8601(s.trim());
		} catch (ParseException e) {
			SimpleDateFormat dateOnly = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); //$NON-NLS-1$
			dateOnly.setTimeZone(DateUtils.getGMTTimeZone());
			dateOnly.setLenient(false);
			try {
				return dateOnly.parse(s.trim());
			} catch (ParseException e2) {
				throw new IllegalArgumentException("Not an ISO 8601 time: " + s, e2); //$NON-NLS-1$
			}
		}
	}

	/**
	 * @return a duration in milliseconds as hours, minutes, seconds and milliseconds:
	 *         <code>H:MM:SS.mmm</code>
	 */
	public static String getTimeString(long millis) {
		long hours = millis / 3600000;
		long minutes = millis / 60000 % 60;
		long seconds = millis / 1000 % 60;
		return String.format("%d:%02d:%02d.%03d", Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds), Long.valueOf(millis % 1000)); //$NON-NLS-1$
	}
}
