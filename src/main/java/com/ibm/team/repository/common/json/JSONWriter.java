/*
 * Turns values into JSON text, either on one line or verbose, with a line break and three spaces
 * of indent per nesting level. write chooses the form by the value's runtime type and recurses
 * into maps and iterables one level deeper, so JSONObject and JSONArray are written, and so are
 * other maps, collections and object arrays. Any other object is written as the string of its
 * toString. toText collects the same output in a string.
 */
package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes JSON values as JSON text, compact or indented.
 */
@SuppressWarnings("rawtypes")
class JSONWriter {

	private static final String INDENT = "   "; //$NON-NLS-1$

	private JSONWriter() {
		// static methods only
	}

	/**
	 * @return the value as JSON text
	 */
	static String toText(Object value, boolean verbose) {
		java.io.StringWriter writer = new java.io.StringWriter();
		try {
			write(writer, value, verbose, 0);
		} catch (IOException e) {
			// a StringWriter does not fail
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	static void write(Writer writer, Object value, boolean verbose, int depth) throws IOException {
		if (value == null) {
			writer.write("null"); //$NON-NLS-1$
		} else if (value instanceof String) {
			writeString(writer, (String) value);
		} else if (value instanceof Boolean) {
			writer.write(value.toString());
		} else if (value instanceof Number) {
			writeNumber(writer, (Number) value);
		} else if (value instanceof Map) {
			writeObject(writer, (Map) value, verbose, depth);
		} else if (value instanceof Iterable) {
			writeArray(writer, (Iterable) value, verbose, depth);
		} else if (value instanceof Object[]) {
			writeArray(writer, java.util.Arrays.asList((Object[]) value), verbose, depth);
		} else {
			// Any other object becomes a quoted string of its toString result, so reading the text
			// back gives a String.
			writeString(writer, value.toString());
		}
	}

	private static void newLine(Writer writer, boolean verbose, int depth) throws IOException {
		// Compact output adds nothing between elements, not even a space.
		if (verbose) {
			writer.write('\n');
			for (int i = 0; i < depth; i++) {
				writer.write(INDENT);
			}
		}
	}

	private static void writeObject(Writer writer, Map map, boolean verbose, int depth) throws IOException {
		writer.write('{');
		boolean first = true;
		// Members come in the map's iteration order, which a HashMap such as JSONObject does not
		// define.
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (!first) {
				writer.write(',');
			}
			first = false;
			// Verbose at depth 0, a map with a=1 gives "{", a line break, three spaces, "a": 1, a
			// line break and "}".
			newLine(writer, verbose, depth + 1);
			// String.valueOf turns a non-string key into its text and a null key into the string
			// "null".
			writeString(writer, String.valueOf(entry.getKey()));
			writer.write(verbose ? ": " : ":"); //$NON-NLS-1$ //$NON-NLS-2$
			write(writer, entry.getValue(), verbose, depth + 1);
		}
		// For an empty map first stays true, so the output is {} with no line break, even when
		// verbose.
		if (!first) {
			newLine(writer, verbose, depth);
		}
		writer.write('}');
	}

	private static void writeArray(Writer writer, Iterable values, boolean verbose, int depth) throws IOException {
		writer.write('[');
		boolean first = true;
		for (Iterator it = values.iterator(); it.hasNext();) {
			Object value = it.next();
			if (!first) {
				writer.write(',');
			}
			first = false;
			newLine(writer, verbose, depth + 1);
			write(writer, value, verbose, depth + 1);
		}
		if (!first) {
			newLine(writer, verbose, depth);
		}
		writer.write(']');
	}

	private static void writeNumber(Writer writer, Number number) throws IOException {
		if (number instanceof Double || number instanceof Float) {
			double d = number.doubleValue();
			// JSON has no literal for NaN or infinity, so such a Double or Float is written as
			// null and reads back as null.
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				writer.write("null"); //$NON-NLS-1$
				return;
			}
		}
		// Other numbers use toString: Long 5 gives 5, and Double 1.0 gives 1.0.
		writer.write(number.toString());
	}

	static void writeString(Writer writer, String s) throws IOException {
		writer.write('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				writer.write("\\\""); //$NON-NLS-1$
				break;
			case '\\':
				writer.write("\\\\"); //$NON-NLS-1$
				break;
			case '\b':
				writer.write("\\b"); //$NON-NLS-1$
				break;
			case '\f':
				writer.write("\\f"); //$NON-NLS-1$
				break;
			case '\n':
				writer.write("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				writer.write("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				writer.write("\\t"); //$NON-NLS-1$
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					writer.write(String.format("\\u%04x", Integer.valueOf(c))); //$NON-NLS-1$
				} else {
					writer.write(c);
				}
			}
		}
		writer.write('"');
	}
}
