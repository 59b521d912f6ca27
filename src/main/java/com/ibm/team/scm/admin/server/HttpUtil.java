/*
 * Chooses a character set for an HTTP response body and writes the body in it, guided by the
 * request's Accept-Charset and Content-Type headers. A small tokenizer splits header values into
 * comma-separated elements carrying semicolon-separated key=value parameters, and each helper
 * advances a shared CharBuffer's position. getPossibleResponseCharsets weighs the Accept-Charset
 * elements, sorts them with QValueComparator and cuts the list at the first preferred or
 * Unicode-table charset. writeResponseUsingBestCharset then encodes the body with the first
 * candidate that maps every character. The Unicode table is built once, when the class loads.
 */
package com.ibm.team.scm.admin.server;

import com.ibm.team.internal.repository.rcp.streams.EmptyInputStream;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUtil {

	/**
	 * Sorts higher q first. On equal q, charsets the client named come first, then registered
	 * ones, then the preferred charset, then members of SUPPORTED_UNICODE_CHARSETS by ascending
	 * rank ahead of non-members. For example UTF-8, rank 0, sorts before UTF-16, rank 1.
	 */
	private static class QValueComparator implements Comparator<QValue> {

		private final Set<Charset> knownByClient;
		private final Charset preferredCharset;

		public QValueComparator(Set<Charset> knownByClient, Charset sourceEncoding) {
			this.knownByClient = knownByClient;
			preferredCharset = sourceEncoding;
		}

		public int compare(QValue o1, QValue o2) {
			if (o1.qValue < o2.qValue)
				return 1;
			if (o1.qValue == o2.qValue) {
				if (knownByClient.contains(o1.charset)) {
					if (!knownByClient.contains(o2.charset)) {
						return -1;
					}
				} else if (knownByClient.contains(o2.charset)) {
					return 1;
				}

				if (o1.charset.isRegistered()) {
					if (!o2.charset.isRegistered()) {
						return -1;
					}
				} else if (o2.charset.isRegistered()) {
					return 1;
				}

				if (o1.charset.equals(preferredCharset)) {
					if (!o2.charset.equals(preferredCharset)) {
						return -1;
					}
				} else if (o2.charset.equals(preferredCharset)) {
					return 1;
				}

				Integer unicodePref1 = SUPPORTED_UNICODE_CHARSETS.get(o1.charset);
				Integer unicodePref2 = SUPPORTED_UNICODE_CHARSETS.get(o2.charset);
				if (unicodePref1 != null) {
					if (unicodePref2 != null) {
						return unicodePref1.intValue() - unicodePref2.intValue();
					}

					return -1;
				}
				if (unicodePref2 != null) {
					return 1;
				}
			} else {
				return -1;
			}
			
			return 0;
		}
	}
	
	/**
	 * One header element: its leading token and the key=value parameters that followed it, in
	 * order.
	 */
	public static class ParsedHeader {
		public final String name;
		public final List<Parameter> params;
		public ParsedHeader(String name) {
			super();
			this.name = name;
			this.params = new ArrayList<Parameter>();
		}
	}



	/**
	 * A quoted value is stored without its quotes and with backslash escapes resolved.
	 */
	public static class Parameter {
		public final String key;
		public final String value;

		public Parameter(String key, String value) {
			super();
			this.key = key;
			this.value = value;
		}
	}

	
	/**
	 * Repeated headers are treated like one comma-joined value; an absent header gives an empty
	 * list.
	 */
	public static ArrayList<ParsedHeader> parseHeader(HttpServletRequest req, String headerName) {
		ArrayList<ParsedHeader> h = new ArrayList<ParsedHeader>();
		for (Enumeration<String> values = req.getHeaders(headerName); values.hasMoreElements();) {
			parseHeader(values.nextElement(), h);
		}
		return h;
	}
	
	/**
	 * Appends one ParsedHeader per element, e.g. "utf-8;q=0.7, *" gives utf-8 with q=0.7, then
	 * "*". Empty elements, as in "a,,b", are skipped; other malformed text throws
	 * IllegalArgumentException carrying h. The helpers treat buffer positions as indexes into h,
	 * which holds because the buffer wraps a copy of h from index 0.
	 */
	public static void parseHeader(String h, List<ParsedHeader> destination) {
		CharBuffer buf = CharBuffer.wrap(h.toCharArray());
		while (buf.hasRemaining()) {
			String val = readToken(h, buf);
			if (val.length() == 0) {
				if (buf.hasRemaining()) {
					if (buf.get() == ',') continue;
					else throw new IllegalArgumentException(h);
				}
				break;
				
			}
			ParsedHeader header = new ParsedHeader(val);
			destination.add(header);
			if (buf.hasRemaining()) {
				char c = buf.get();
				switch (c) {
				case ',':
					continue;
				case ';':
					parseParameters(h, buf, header.params);
					if (!buf.hasRemaining()) break;
					if (buf.get() == ',') continue;
					throw new IllegalArgumentException(h);
				default:
					throw new IllegalArgumentException(h);
				}
				break;
			}

		}
	}

	/**
	 * Reads key=value pairs while each value is followed by ';', leaving any other character
	 * unconsumed for the caller, which requires a ','. A missing key or '=' throws, as in ";=1" or
	 * ";q".
	 */
	private static void parseParameters(String origStr, CharBuffer buf, List<Parameter> params) {
		do {
			String key = readKey(origStr, buf);
			if (key.length() == 0 || !buf.hasRemaining() || buf.get() != '=') {
				throw new IllegalArgumentException(origStr);
			}
			String value = readValue(origStr, buf);
			params.add(new Parameter(key, value));
			skipWS(buf);
			if (!buf.hasRemaining())
				break;
			switch (buf.charAt(0)) {
			case ';':
				buf.get();
				break;
			default:
				return;
			}
		} while (true);
	}

	private static String readValue(String origStr, CharBuffer buf) {
		skipWS(buf);
		if (!buf.hasRemaining()) {
			throw new IllegalArgumentException(origStr);
		}

		char c = buf.charAt(0);
		if (c == '"') {
			return readQuotedValue(origStr, buf);
		}
		String result = readToken(origStr, buf);
		if (result.length() == 0) {
			throw new IllegalArgumentException(origStr);
		}
		return result;
	}

	/**
	 * Returns a plain substring when the closing quote comes before any backslash. From the first
	 * backslash on, characters go into a builder where every backslash is dropped and makes a
	 * following quote literal, so a\"b yields a"b. An unterminated string throws; the position
	 * ends just past the closing quote.
	 */
	private static String readQuotedValue(String origStr, CharBuffer buf) {
		if (!buf.hasRemaining() || buf.get() != '"')
			throw new IllegalArgumentException(origStr);
		int start = buf.position() + buf.arrayOffset();
		int max = buf.arrayOffset() + buf.limit();
		char[] chars = buf.array();
		StringBuilder builder = null;
		int i = start;
		for (; i < max; ++i) {
			switch (chars[i]) {
			case '\\':
				builder = new StringBuilder();
				builder.append(chars, start, i - start);
				boolean escaped = false;
				for (; i < max; ++i) {
					char c = chars[i];
					switch (c) {
					case '\\':
						escaped = true;
						break;
					case '"':
						if (!escaped) {
							buf.position(i + 1 - buf.arrayOffset());
							return builder.toString();
						}
					default:
						builder.append(c);
						escaped = false;
					}
				}
				throw new IllegalArgumentException(origStr);
			case '"':
				buf.position(i + 1 - buf.arrayOffset());
				return origStr.substring(start - buf.arrayOffset(), i - buf.arrayOffset());
			}
		}
		throw new IllegalArgumentException(origStr);
	}

	/**
	 * Trailing whitespace is trimmed because end moves only past non-whitespace, while inner
	 * whitespace is kept; the stopping '=', ',' or ';' is left unconsumed.
	 */
	private static String readKey(String origStr, CharBuffer buf) {
		skipWS(buf);
		int max = buf.arrayOffset() + buf.limit();
		int i = buf.position() + buf.arrayOffset();
		int start = i;
		int end = i;
		char[] chars = buf.array();
		for (; i < max; ++i) {
			char c = chars[i];
			switch (c) {
			case '=':
			case ',':
			case ';':
				buf.position(i - buf.arrayOffset());
				return origStr.substring(start - buf.arrayOffset(), end - buf.arrayOffset());
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				break;
			default:
				end = i + 1;
			}
		}
		buf.position(i - buf.arrayOffset());
		return origStr.substring(start - buf.arrayOffset(), end - buf.arrayOffset());
	}

	/**
	 * Works like readKey, except that '=' does not stop it, so "a b ;" reads "a b" and leaves the
	 * position at the ';'.
	 */
	private static String readToken(String origStr, CharBuffer buf) {
		skipWS(buf);
		int max = buf.arrayOffset() + buf.limit();
		int i = buf.position() + buf.arrayOffset();
		int start = i;
		int end = i;
		char[] chars = buf.array();
		for (; i < max; ++i) {
			char c = chars[i];
			switch (c) {
			case ',':
			case ';':
				buf.position(i - buf.arrayOffset());
				return origStr.substring(start - buf.arrayOffset(), end - buf.arrayOffset());
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				break;
			default:
				end = i + 1;
			}
		}
		buf.position(i - buf.arrayOffset());
		return origStr.substring(start - buf.arrayOffset(), end - buf.arrayOffset());
	}

	private static void skipWS(CharBuffer buf) {
		int max = buf.arrayOffset() + buf.limit();
		int i = buf.position() + buf.arrayOffset();
		char[] chars = buf.array();
		for (; i < max; ++i) {
			char c = chars[i];
			switch (c) {
			case ' ':
			case '\n':
			case '\r':
			case '\t':
				break;
			default:
				buf.position(i - buf.arrayOffset());
				return;
			}
		}
		buf.position(i - buf.arrayOffset());
	}

	private static final String[] UNICODE_CHARSETS = new String[] { "UTF-8", "UTF-16", "UTF-16LE", "UTF-16BE",
			"UTF-32", "UTF-32LE", "UTF-32BE", "GB18030", "UTF-7" };

	/**
	 * Ranks charsets treated as Unicode-capable, with lower ranks preferred. It is seeded from
	 * UNICODE_CHARSETS in order, skipping names the runtime lacks or cannot encode, and is written
	 * only in the static block.
	 */
	private static final HashMap<Charset, Integer> SUPPORTED_UNICODE_CHARSETS = new HashMap<Charset, Integer>();

	static {
		int j = 0;
		for (String encoding : UNICODE_CHARSETS) {
			try {
				Charset c = Charset.forName(encoding);
				if (c.canEncode()) {
					SUPPORTED_UNICODE_CHARSETS.put(c, j);
					++j;
				}
			} catch (RuntimeException r) {

			}
		}
		// Each round adds every available, encodable, not yet ranked charset that contains one
		// added in the previous round, until a round adds none; so if A contains UTF-8 and B
		// contains A but no seed, A is ranked before B.
		Collection<Charset> allCharsets = Charset.availableCharsets().values();
		ArrayList<Charset> lastAdded = new ArrayList<Charset>(SUPPORTED_UNICODE_CHARSETS.keySet());
		ArrayList<Charset> toAdd = new ArrayList<Charset>();
		while (!lastAdded.isEmpty()) {
			for (Charset c : allCharsets) {
				if (SUPPORTED_UNICODE_CHARSETS.containsKey(c))
					continue;
				for (Charset uc : lastAdded) {
					if (c.contains(uc)) {
						if (!c.canEncode())
							break;
						toAdd.add(c);
						break;
					}
				}
			}
			for (Charset c : toAdd) {
				SUPPORTED_UNICODE_CHARSETS.put(c, j);
				++j;
			}
			ArrayList<Charset> tmp = lastAdded;
			lastAdded = toAdd;
			toAdd = tmp;
			toAdd.clear();
		}
	}

	private static class QValue {
		public final double qValue;
		public final Charset charset;

		public QValue(double qValue, Charset charset) {
			super();
			this.qValue = qValue;
			this.charset = charset;
		}
	}

	/**
	 * Returns charsets to try in order, ending at the first that is preferredCharset or in
	 * SUPPORTED_UNICODE_CHARSETS, or just preferredCharset if no candidate remains. Adds the
	 * client's spelling for each charset it named to clientCharsetNames. With "iso-8859-1;q=0.9,
	 * utf-8;q=0.5" and UTF-8 preferred, it returns ISO-8859-1 then UTF-8.
	 */
	public static Charset[] getPossibleResponseCharsets(HttpServletRequest req, Charset preferredCharset,
			HashMap<Charset, String> clientCharsetNames) {
		List<ParsedHeader> parsed = parseHeader(req, "Accept-Charset");
		HashMap<Charset, QValue> encodings = new HashMap<Charset, QValue>(parsed.size() * 4 / 3 + 1);
		boolean hasEncodings = false;
		boolean hadGlobal = false;
		double globalQ = 0.0;
		HashSet<Charset> unacceptableCharsets = new HashSet<Charset>();
		for (ParsedHeader h : parsed) {
			// Only the first q parameter counts; it is clamped to [0, 1], and an unparsable value
			// leaves 1.0.
			double q = 1.0;
			for (Parameter p : h.params) {
				if (p.key.equals("q")) {
					try {
						q = Double.parseDouble(p.value);
						if (q > 1.0) {
							q = 1.0;
						} else if (q < 0.0) {
							q = 0.0;
						}
					} catch (NumberFormatException e) {

					}
					break;
				}
			}
			hasEncodings = true;
			if (h.name.equals("*")) {
				globalQ = q;
				hadGlobal = true;
				continue;
			}
			Charset c;
			String charsetName = h.name;
			try {
				c = Charset.forName(charsetName);
			} catch (IllegalCharsetNameException e) {
				//the charset encoding was ill-named, so we will ignore it
				continue;
			} catch (UnsupportedCharsetException e) {
				//unsupported charsets are ignored as well
				continue;
			}
			if (!c.canEncode() && !c.equals(preferredCharset))
				continue;
			// For a charset named twice, e.g. "utf8" then "UTF-8", the spelling and weight of the
			// higher-q entry are kept; on equal q the later entry wins.
			String oldName = clientCharsetNames.put(c, charsetName);
			if (oldName != null) {
				QValue oldVal = encodings.get(c);
				if (oldVal != null && oldVal.qValue > q) {
					clientCharsetNames.put(c, oldName);
					continue;
				}
			}
			// q=0 excludes a charset only while no positive entry exists for it; a later positive
			// entry lifts the exclusion below, so any positive q beats q=0 in either order.
			if (q == 0.0) {
				if (!encodings.containsKey(c)) {
					unacceptableCharsets.add(c);
				}
			} else {
				QValue v = new QValue(q, c);
				QValue old = encodings.put(c, v);
				if (old != null) {
					if (old.qValue > v.qValue)
						encodings.put(c, old);
				} else {
					unacceptableCharsets.remove(c);
				}
			}
		}
		// A header with no elements at all, or no header, acts like "*;q=1".
		if (!hasEncodings) {
			hadGlobal = true;
			globalQ = 1.0;
		}
		if (hadGlobal) {
			if (globalQ != 0.0) {
				for (Charset c : Charset.availableCharsets().values()) {
					if (unacceptableCharsets.contains(c))
						continue;
					if (encodings.containsKey(c))
						continue;
					if (!c.canEncode() && !c.equals(preferredCharset))
						continue;
					QValue v = new QValue(globalQ, c);
					encodings.put(c, v);
				}
			}
		} else {
			//default to ISO-8859-1
			Charset iso88591 = com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding.ISO8859.toCharset();
			// Without "*", only ISO-8859-1 is added implicitly, at q 1.0, unless the client
			// excluded or weighted it.
			if (!unacceptableCharsets.contains(iso88591) && !encodings.containsKey(iso88591)) {
				QValue v = new QValue(1.0, iso88591);
				encodings.put(iso88591, v);
			}
		}

		ArrayList<QValue> toSort = new ArrayList<QValue>(encodings.values());
		Collections.sort(toSort, new QValueComparator(clientCharsetNames.keySet(), preferredCharset));

		ArrayList<Charset> possibleTargets = new ArrayList<Charset>(toSort.size());
		for (QValue v : toSort) {
			possibleTargets.add(v.charset);
			if (v.charset.equals(preferredCharset) || SUPPORTED_UNICODE_CHARSETS.containsKey(v.charset))
				break;
		}
		if (possibleTargets.isEmpty()) {
			return new Charset[] { preferredCharset };
		}
		return possibleTargets.toArray(new Charset[possibleTargets.size()]);
	}

	public static void writeResponseUsingBestCharset(String body, HttpServletRequest req, HttpServletResponse res) throws IOException {

		HashMap<Charset, String> charsetNames = new HashMap<Charset, String>();

		Charset preferred = null;
		// Content-Type charsets are recorded as client-named so they win sort ties. Among those
		// that can encode body, the last becomes preferred; otherwise UTF-8 is used.
		List<ParsedHeader> parsed = HttpUtil.parseHeader(req, "Content-Type");
		for (ParsedHeader h : parsed) {
			for (Parameter p : h.params) {
				if (p.key.equals("charset")) {
					Charset c = null;
					try {
						c = Charset.forName(p.value);
					} catch (IllegalCharsetNameException e) {
					} catch (UnsupportedCharsetException e) {
					}
					if (c != null) {
						charsetNames.put(c, p.value);
						if (encode(body, c) != null) {
							preferred = c;
						}
					}
				}
			}
		}
		if (preferred == null) {
			preferred = Charset.forName("UTF-8");
		}
		Charset[] charsets = getPossibleResponseCharsets(req, preferred, charsetNames);

		ByteBuffer result = null;
		Charset enc = null;
		for (Charset c : charsets) {
			result = encode(body, c);
			if (result != null) {
				enc = c;
				break;
			}
		}
		// When no candidate maps every character, the preferred charset is used.
		if (enc == null) {
			enc = preferred;
			result = encode(body, enc);
		}
		int len = result.remaining();
		byte[] b;
		int off;
		// An array-backed buffer is written straight from its array at arrayOffset plus position;
		// otherwise the bytes are copied out first.
		if (result.hasArray()) {
			b = result.array();
			off = result.arrayOffset() + result.position();
		} else {
			b = new byte[len];
			off = 0;
			result.get(b, off, len);
		}
		// The encoding is set before the output stream is fetched and written, since a committed
		// servlet response keeps its encoding.
		res.setCharacterEncoding(getCharsetNameToUse(enc, charsetNames));
		OutputStream out = res.getOutputStream();
		out.write(b, off, len);
		out.flush();
	}

	/**
	 * Tries, in order: the client's spelling; the canonical name, or its unprefixed form if
	 * x-prefixed and matched by an alias; the same test on the name InputStreamReader reports; the
	 * first alias without an x- prefix; finally the canonical name.
	 */
	private static String getCharsetNameToUse(Charset c, HashMap<Charset, String> clientCharsetNames) {
		//in preferred order we first use an explicitly mentioned charset
		String name = clientCharsetNames.get(c);
		if (name != null) {
			return name;
		}
		//next we try the registered names
		Set<String> aliases = c.aliases();
		name = getRegisteredName(c.name(), aliases);
		if (name != null)
			return name;

		name = new InputStreamReader(EmptyInputStream.instance, c).getEncoding();
		name = getRegisteredName(name, aliases);
		if (name != null)
			return name;

		for (String alias : aliases) {
			//ignore x-aliases and prefer to use non-x aliases
			if (!alias.startsWith("X-") && !alias.startsWith("x-")) {
				return alias;
			}
		}
		return c.name();
	}

	/**
	 * An X- or x- prefixed name is returned without the prefix only if some alias equals it
	 * ignoring case, else null; e.g. "x-abc" with alias "ABC" gives "abc". Other names are
	 * returned unchanged.
	 */
	private static String getRegisteredName(String name, Set<String> aliases) {
		if (name.startsWith("X-") || name.startsWith("x-")) {
			name = name.substring(2);
			for (String alias : aliases) {
				if (alias.equalsIgnoreCase(name)) {
					return name;
				}
			}
			return null;
		}
		return name;
	}

	/**
	 * Returns null when c cannot encode or s has malformed or unmappable characters; REPORT makes
	 * the encoder fail instead of substituting replacement bytes.
	 */
	public static ByteBuffer encode(String s, Charset c) {
		if (!c.canEncode()) {
			return null;
		}
		CharsetEncoder enc = c.newEncoder().onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			return enc.encode(CharBuffer.wrap(s));
		} catch (CharacterCodingException e) {
			return null;
		}
	}
	
	/**
	 * Trims spaces and tabs, but not line breaks, from both ends: "\t a b " gives "a b", blank
	 * input gives "", and empty input is returned as is.
	 */
	public static String removeWhiteSpace(String str)
	{
		char[] chars = str.toCharArray();
		int len = chars.length;
		if (len == 0)
			return str;
		int start = 0;
		int end = chars.length - 1;
		do {
			if (chars[start] != ' ' && chars[start] != '\t')
			{
				while(chars[end] == ' ' || chars[end] == '\t')
				{
					end--;
				}
				return str.substring(start, end + 1);
			}
			++start;
		}
		while (start != len);
		return "";
	}
	
	/**
	 * True for empty input or input made only of spaces and tabs.
	 */
	public static boolean isAllWhiteSpace(String s)
	{
		char[] chars = s.toCharArray();
		int i = chars.length;
		for (;;) {
			if (i == 0)
				return true;
			--i;
			if (chars[i] != ' ')
			{
				if (chars[i] != '\t')
					return false;
			}
		}
	}
}
