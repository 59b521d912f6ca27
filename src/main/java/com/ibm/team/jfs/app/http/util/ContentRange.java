package com.ibm.team.jfs.app.http.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One entry of an HTTP header that lists ranges with quality values, such as Accept,
 * Accept-Charset, Accept-Encoding or Accept-Language (RFC 2616, section 14): its type, the
 * parameters before its "q", its quality (1 when not given) and the extensions after it.
 * The subclasses say how entries of their header are made and ordered.
 */
public abstract class ContentRange implements Comparable<ContentRange> {

	/**
	 * Makes the entries of a parsed header and may add to or reorder the list around sorting.
	 */
	public interface RangeParseCallback {

		/**
		 * @param type the type of the entry, trimmed
		 * @param parameters the parameters before "q" (names and values in lower case), or empty
		 * @param qValue the quality, or null when not given
		 * @param extensions the parameters after "q" (names in lower case), or empty
		 * @return the entry
		 */
		ContentRange rangeParsed(String type, HashMap<String, String[]> parameters, Float qValue,
				HashMap<String, String[]> extensions);

		/** Called with the entries in header order, before they are sorted. */
		void preSort(ArrayList<ContentRange> rangeList);

		/** Called with the entries after they are sorted. */
		void postSort(ArrayList<ContentRange> range);
	}

	private static final String Q = "q"; //$NON-NLS-1$

	protected String _type;
	protected float _qValue;
	protected HashMap<String, String[]> _parameters;
	protected HashMap<String, String[]> _extensions;

	protected ContentRange(String type, Float qValue) {
		this(type, null, qValue, null);
	}

	protected ContentRange(String type, HashMap<String, String[]> parameters, Float qValue,
			HashMap<String, String[]> extensions) {
		this._type = type;
		this._qValue = qValue == null ? 1.0f : qValue.floatValue();
		this._parameters = parameters == null ? new HashMap<String, String[]>() : parameters;
		this._extensions = extensions == null ? new HashMap<String, String[]>() : extensions;
	}

	/** @return the type of the entry, such as "text/html", "utf-8", "gzip" or "en-us" */
	public String getType() {
		return _type;
	}

	/** @return the quality of the entry, from 0 to 1 */
	public Float getQValue() {
		return Float.valueOf(_qValue);
	}

	/**
	 * @return the parameters before "q", in lower case, by name (a name given twice has two
	 *         values)
	 */
	public Map<String, String[]> getParameters() {
		return _parameters;
	}

	/**
	 * Orders by quality, highest first; entries of the same quality keep their order.
	 */
	@Override
	public int compareTo(ContentRange that) {
		if (that == null) {
			return -1;
		}
		return Float.compare(that._qValue, this._qValue);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(_type);
		append(b, _parameters);
		if (_qValue != 1.0f) {
			b.append(";q=").append(_qValue); //$NON-NLS-1$
		}
		append(b, _extensions);
		return b.toString();
	}

	private static void append(StringBuilder b, Map<String, String[]> parameters) {
		for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
			for (String value : parameter.getValue()) {
				b.append(';').append(parameter.getKey());
				if (value.length() > 0) {
					b.append('=').append(value);
				}
			}
		}
	}

	/**
	 * Parses a header value: entries separated by commas, each a type followed by parameters
	 * separated by semicolons ("name=value", the value perhaps quoted). A "q" parameter gives the
	 * quality and parts the parameters from the extensions. Entries without a type are skipped;
	 * a quality that is no number counts as 0. The entries are sorted by
	 * {@link #compareTo(ContentRange)} of the entries the callback makes.
	 *
	 * @param value the header value; null or empty gives no entries
	 * @return the entries, most preferred first
	 */
	public static ContentRange[] parse(String value, RangeParseCallback callback) {
		ArrayList<ContentRange> ranges = new ArrayList<ContentRange>();
		if (value != null) {
			for (String entry : split(value, ',')) {
				List<String> parts = split(entry, ';');
				String type = parts.isEmpty() ? "" : parts.get(0).trim(); //$NON-NLS-1$
				if (type.length() == 0) {
					continue;
				}
				HashMap<String, String[]> parameters = new HashMap<String, String[]>();
				HashMap<String, String[]> extensions = new HashMap<String, String[]>();
				Float qValue = null;
				for (int i = 1; i < parts.size(); i++) {
					String part = parts.get(i).trim();
					if (part.length() == 0) {
						continue;
					}
					int equals = part.indexOf('=');
					String name = (equals == -1 ? part : part.substring(0, equals)).trim().toLowerCase(Locale.ENGLISH);
					String parameterValue = equals == -1 ? "" : unquote(part.substring(equals + 1).trim()); //$NON-NLS-1$
					if (qValue == null && Q.equals(name)) {
						qValue = quality(parameterValue);
					} else {
						if (qValue == null) {
							// parameter values are compared in lower case (charset=UTF-8 is charset=utf-8)
							add(parameters, name, parameterValue.toLowerCase(Locale.ENGLISH));
						} else {
							add(extensions, name, parameterValue);
						}
					}
				}
				ranges.add(callback.rangeParsed(type, parameters, qValue, extensions));
			}
		}
		callback.preSort(ranges);
		Collections.sort(ranges);
		callback.postSort(ranges);
		return ranges.toArray(new ContentRange[ranges.size()]);
	}

	private static Float quality(String value) {
		try {
			float q = Float.parseFloat(value);
			return Float.valueOf(q < 0 ? 0 : (q > 1 ? 1 : q));
		} catch (NumberFormatException e) {
			return Float.valueOf(0);
		}
	}

	private static void add(HashMap<String, String[]> map, String name, String value) {
		String[] values = map.get(name);
		if (values == null) {
			map.put(name, new String[] { value });
		} else {
			String[] more = new String[values.length + 1];
			System.arraycopy(values, 0, more, 0, values.length);
			more[values.length] = value;
			map.put(name, more);
		}
	}

	private static String unquote(String value) {
		if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
			return value.substring(1, value.length() - 1).replace("\\\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return value;
	}

	/** Splits at the separator where it is not within a quoted string. */
	private static List<String> split(String value, char separator) {
		List<String> parts = new ArrayList<String>();
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"' && (i == 0 || value.charAt(i - 1) != '\\')) {
				quoted = !quoted;
			}
			if (c == separator && !quoted) {
				parts.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		parts.add(part.toString());
		return parts;
	}
}
