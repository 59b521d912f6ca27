// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.urlencoding;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;

import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.utils.IOUtils;

/**
 * Reads the UON notation that {@link UonSerializer} writes.
 */
public class UonParser extends Parser<Reader> {

	@Override
	public String[] getMediaTypes() {
		return new String[] { "text/uon" };
	}

	@Override
	protected Object parseTree(Reader in) throws IOException, ParseException {
		return parseUon(IOUtils.read(in));
	}

	static Object parseUon(String s) throws ParseException {
		int[] pos = { 0 };
		Object v = value(s, pos, false);
		if (pos[0] != s.length())
			throw new ParseException("Unexpected character ''{0}'' at position {1} of UON text", s.charAt(pos[0]), pos[0]);
		return v;
	}

	private static Object value(String s, int[] pos, boolean nested) throws ParseException {
		int i = pos[0];
		if (s.startsWith("@(", i)) {
			pos[0] = i + 2;
			ObjectList l = new ObjectList();
			if (peek(s, pos) == ')') {
				pos[0]++;
				return l;
			}
			while (true) {
				l.add(value(s, pos, true));
				char c = peek(s, pos);
				pos[0]++;
				if (c == ')')
					return l;
				if (c != ',')
					throw new ParseException("Expected ',' or ')' at position {0} of UON text", pos[0] - 1);
			}
		}
		if (i < s.length() && s.charAt(i) == '(') {
			pos[0] = i + 1;
			ObjectMap m = new ObjectMap();
			if (peek(s, pos) == ')') {
				pos[0]++;
				return m;
			}
			while (true) {
				Object k = value(s, pos, true);
				if (peek(s, pos) != '=')
					throw new ParseException("Expected '=' at position {0} of UON text", pos[0]);
				pos[0]++;
				m.put(k == null ? null : k.toString(), value(s, pos, true));
				char c = peek(s, pos);
				pos[0]++;
				if (c == ')')
					return m;
				if (c != ',')
					throw new ParseException("Expected ',' or ')' at position {0} of UON text", pos[0] - 1);
			}
		}
		if (i < s.length() && s.charAt(i) == '\'') {
			StringBuilder sb = new StringBuilder();
			for (i++; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '~' && i + 1 < s.length())
					sb.append(s.charAt(++i));
				else if (c == '\'') {
					pos[0] = i + 1;
					return sb.toString();
				} else
					sb.append(c);
			}
			throw new ParseException("Unterminated string in UON text");
		}
		int start = i;
		while (i < s.length() && (!nested || "),=".indexOf(s.charAt(i)) < 0))
			i++;
		pos[0] = i;
		String t = s.substring(start, i);
		if (t.equals("null"))
			return null;
		if (t.equals("true") || t.equals("false"))
			return Boolean.valueOf(t);
		if (UonSerializer.isNumber(t)) {
			BigDecimal d = new BigDecimal(t);
			if (t.indexOf('.') < 0 && t.indexOf('e') < 0 && t.indexOf('E') < 0)
				return d.toBigInteger().bitLength() < 32 ? (Object)d.intValue() : d.toBigInteger().bitLength() < 64 ? (Object)d.longValue() : d.toBigInteger();
			return d.doubleValue();
		}
		return t;
	}

	private static char peek(String s, int[] pos) throws ParseException {
		if (pos[0] >= s.length())
			throw new ParseException("Unexpected end of UON text");
		return s.charAt(pos[0]);
	}
}
