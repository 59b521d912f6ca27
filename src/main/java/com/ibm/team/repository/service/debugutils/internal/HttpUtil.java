/*
 * Parses comma-separated HTTP header values into named entries with key/value parameters, and uses
 * the parsed Content-Type and Accept-Charset headers to choose how to encode and send a string
 * body. writeResponseUsingBestCharset picks a preferred charset from the request's Content-Type
 * charset parameters, falling back to UTF-8. It asks getPossibleResponseCharsets for a ranked
 * candidate list, encodes with the first candidate that can represent every character, and labels
 * the response through getCharsetNameToUse. A static ranking of Unicode-capable charsets, built
 * once at class load, drives both the sort order and where the candidate list is cut. The private
 * parsing helpers share one CharBuffer whose position each advances past what it consumed.
 */
package com.ibm.team.repository.service.debugutils.internal;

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
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.internal.repository.rcp.streams.EmptyInputStream;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;

public class HttpUtil {

	/**
	 * Sorts by descending q-value; on equal q the tie-breaks run in order: charsets the client
	 * named, registered charsets, the preferred charset, lower Unicode rank, and otherwise equal.
	 */
	private static class QValueComparator implements Comparator<QValue> {
		
		private final Set<Charset> knownByClient;
		private final Charset preferredCharset;

		public QValueComparator(Set<Charset> knownByClient, Charset sourceEncoding) {
			this.knownByClient = knownByClient;
			this.preferredCharset = sourceEncoding;
		}

		@Override
		public int compare(QValue o1, QValue o2) {
			// Returning 1 when o1 has the lower q places it later, which makes the sort
			// descending.
			if (o1.qValue < o2.qValue) {
				return 1;
			} else if (o1.qValue == o2.qValue) {
				// if a charset is explicitly known by the client, prefer it
				if (knownByClient.contains(o1.charset)) {
					if (!knownByClient.contains(o2.charset)) {
						return -1;
					}
				} else if (knownByClient.contains(o2.charset)) {
					return 1;
				}
				// prefer registered charset names to unregistered names
				if (o1.charset.isRegistered()) {
					if (!o2.charset.isRegistered()) {
						return -1;
					}
				} else if (o2.charset.isRegistered()) {
					return 1;
				}
				// prefer the target encoding charset
				if (o1.charset.equals(preferredCharset)) {
					if (!o2.charset.equals(preferredCharset)) {
						return -1;
					}
				} else if (o2.charset.equals(preferredCharset)) {
					return 1;
				}
				// prefer Unicode capable charsets before the others
				Integer unicodePref1 = SUPPORTED_UNICODE_CHARSETS.get(o1.charset);
				Integer unicodePref2 = SUPPORTED_UNICODE_CHARSETS.get(o2.charset);
				if (unicodePref1 != null) {
					if (unicodePref2 != null) {
						// prefer UTF-8 first, then UTF-16, ...
						return unicodePref1 - unicodePref2;
					} else {
						return -1;
					}
				} else if (unicodePref2 != null) {
					return 1;
				} else {
					return 0;
				}
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * One comma-separated element of a header: the token before its first ';' plus the parameters
	 * that follow it.
	 */
	public static class ParsedHeader {
		
		public final String name;
		public final List<Parameter> params;
		
		public ParsedHeader(String name) {
			this.name = name;
			this.params = new ArrayList<Parameter>();
		}
		
	}
	
	public static class Parameter {
		
		public final String key;
		public final String value;
		
		public Parameter(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
	}
	
	/**
	 * Joins the entries of every occurrence of the header, in request order; a malformed value
	 * throws IllegalArgumentException.
	 */
	public static ArrayList<ParsedHeader> parseHeader(HttpServletRequest request, String headerName) {
		ArrayList<ParsedHeader> h = new ArrayList<ParsedHeader>();
		Enumeration<String> values = request.getHeaders(headerName);
		while (values.hasMoreElements()) {
			parseHeader(values.nextElement(), h);
		}
		return h;
	}
	
	/**
	 * Elements are separated by ',' and each may carry ';'-separated parameters; empty elements
	 * are skipped, so "a, ,b;q=0.5" yields a and b, with q=0.5 on b. Entries added before a
	 * malformed part stay in destination when the exception is thrown.
	 */
	public static void parseHeader(String headerValue, List<ParsedHeader> destination) {
		CharBuffer buf = CharBuffer.wrap(headerValue.toCharArray());
		header: while (buf.hasRemaining()) {
			String val = readToken(headerValue, buf);
			// An empty token is allowed only before ',' or at the end; "; x=1" with no name
			// throws.
			if (val.length() == 0) {
				if (!buf.hasRemaining()) {
					break header;
				}
				if (buf.get() == ',') {
					continue header;
				}
				throw new IllegalArgumentException(headerValue);
			}
			ParsedHeader header = new ParsedHeader(val);
			destination.add(header);
			
			if (buf.hasRemaining()) {
				char c = buf.get();
				switch (c) {
				case ',':
					continue header;
				case ';':
					// parse parameters
					parseParameters(headerValue, buf, header.params);
					// parseParameters stops at the end or just before a character that is not ';',
					// and that character must be ',' for another element to follow.
					if (!buf.hasRemaining()) {
						break header;
					}
					if (buf.get() == ',') {
						continue header;
					}
					throw new IllegalArgumentException(headerValue);
				default:
					throw new IllegalArgumentException(headerValue);
				}
			} else {
				// input exhausted
				break header;
			}
		}
	}

	/**
	 * Requires each key to be non-empty and followed by '='. It leaves the buffer on the character
	 * after the last value, unconsumed, so the caller can check it.
	 */
	private static void parseParameters(String origStr, CharBuffer buf, List<Parameter> params) {
		for (;;) {
			String key = readKey(origStr, buf);
			if (key.length() == 0 || !buf.hasRemaining() || buf.get() != '=') {
				throw new IllegalArgumentException(origStr);
			}
			String value = readValue(origStr, buf);
			params.add(new Parameter(key, value));
			skipWS(buf);
			if (!buf.hasRemaining()) {
				break;
			}
			// charAt is relative to the position, so this peeks without consuming.
			char c = buf.charAt(0);
			switch (c) {
			case ';':
				// another parameter
				buf.get();
				continue;
			default:
				return;
			}
		}
	}

	/**
	 * A value is either a quoted string or a token; a missing or empty unquoted value throws.
	 */
	private static String readValue(String origStr, CharBuffer buf) {
		skipWS(buf);
		if (!buf.hasRemaining()) {
			throw new IllegalArgumentException(origStr);
		}
		char c = buf.charAt(0);
		if (c == '"') {
			return readQuotedValue(origStr, buf);
		} else {
			String result = readToken(origStr, buf);
			if (result.length() == 0) {
				throw new IllegalArgumentException(origStr);
			}
			return result;
		}
	}

	/**
	 * The buffer wraps the header's own char array, so array indices minus arrayOffset equal
	 * indices into origStr. The first loop returns a plain substring when the closing quote comes
	 * before any backslash. Otherwise the second loop copies characters, dropping a backslash and
	 * keeping a quote that follows one, so "a\"b" yields a"b. A missing closing quote throws.
	 */
	private static String readQuotedValue(String origStr, CharBuffer buf) {
		if (!buf.hasRemaining() || buf.get() != '"') {
			throw new IllegalArgumentException(origStr);
		}
		int start = buf.position() + buf.arrayOffset();
		int max = buf.arrayOffset() + buf.limit();
		char[] chars = buf.array();
		
		StringBuilder builder = null;
		
		int i = start;
		main: for (; i < max;) {
			switch (chars[i]) {
			case '"':
				buf.position(i + 1 - buf.arrayOffset());
				return origStr.substring(start - buf.arrayOffset(), i - buf.arrayOffset());
			case '\\':
				break main;
			default:
				++i;
			}
		}
		builder = new StringBuilder();
		builder.append(chars, start, i - start);
		boolean escaped = false;
		char c;
		for (; i < max; ++i) {
			c = chars[i];
			switch (c) {
			case '"':
				if (!escaped) {
					buf.position(i + 1 - buf.arrayOffset());
					return builder.toString();
				}
			// An escaped quote falls through to default and is kept as content.
			default:
				builder.append(c);
				escaped = false;
				break;
			case '\\':
				escaped = true;
				break;
			}
		}
		throw new IllegalArgumentException(origStr);
	}
	
	/**
	 * Scans up to ';', ',' or '=' and leaves the buffer on that delimiter. end tracks one past the
	 * last non-blank character, so " q = 0.5" yields "q" with the buffer at '='.
	 */
	private static String readKey(String origStr, CharBuffer buf) {
		skipWS(buf);
		int start = buf.position() + buf.arrayOffset();
		int max = buf.arrayOffset() + buf.limit();
		int end = start;
		int i = start;
		char[] chars = buf.array();
		for (; i < max; ++i) {
			switch (chars[i]) {
			case ';':
			case ',':
			case '=':
				buf.position(i - buf.arrayOffset());
				return origStr.substring(start - buf.arrayOffset(), end - buf.arrayOffset());
			case ' ':
			case '\t':
			case '\r':
			case '\n':
				break;
			default:
				end = i + 1;
			}
		}
		buf.position(i - buf.arrayOffset());
		return origStr.substring(start - buf.arrayOffset(), end - buf.arrayOffset());
	}
	
	/**
	 * Same scan as readKey, except that '=' does not end a token, so an unquoted value such as a=b
	 * is read whole.
	 */
	private static String readToken(String origStr, CharBuffer buf) {
		skipWS(buf);
		int start = buf.position() + buf.arrayOffset();
		int max = buf.arrayOffset() + buf.limit();
		int end = start;
		int i = start;
		char[] chars = buf.array();
		for (; i < max; ++i) {
			switch (chars[i]) {
			case ';':
			case ',':
				buf.position(i - buf.arrayOffset());
				return origStr.substring(start - buf.arrayOffset(), end - buf.arrayOffset());
			case ' ':
			case '\t':
			case '\r':
			case '\n':
				break;
			default:
				end = i + 1;
			}
		}
		buf.position(i - buf.arrayOffset());
		return origStr.substring(start - buf.arrayOffset(), end - buf.arrayOffset());
	}
	
	/**
	 * Moves the position past spaces, tabs, CR and LF.
	 */
	private static void skipWS(CharBuffer buf) {
		int start = buf.position() + buf.arrayOffset();
		int max = buf.arrayOffset() + buf.limit();
		char[] chars = buf.array();
		int i = start;
		main: for (; i < max; ++i) {
			switch (chars[i]) {
			case ' ':
			case '\t':
			case '\r':
			case '\n':
				break;
			default:
				break main;
			}
		}
		buf.position(i - buf.arrayOffset());
	}

	/**
	 * The order here is the ranking, and a lower rank is preferred; names the runtime lacks or
	 * cannot encode are skipped and use up no rank.
	 */
	private static final String[] UNICODE_CHARSETS = new String[] {
		"UTF-8",
		"UTF-16",
		"UTF-16LE",
		"UTF-16BE",
		"UTF-32",
		"UTF-32LE",
		"UTF-32BE",
		"GB18030",
		"UTF-7"
	};
	private static final HashMap<Charset, Integer> SUPPORTED_UNICODE_CHARSETS = new HashMap<Charset, Integer>();
	static {
		int top = 0;
		for (String c : UNICODE_CHARSETS) {
			try {
				Charset charset = Charset.forName(c);
				if (charset.canEncode()) {
					SUPPORTED_UNICODE_CHARSETS.put(charset, top);
					++top;
				}
			} catch (RuntimeException e) {}
		}
		// repeatedly add every encodable charset that contains one added in the previous round
		Collection<Charset> allCharsets = Charset.availableCharsets().values();
		ArrayList<Charset> lastAdded = new ArrayList<Charset>(SUPPORTED_UNICODE_CHARSETS.keySet());
		ArrayList<Charset> toAdd = new ArrayList<Charset>();
		while (!lastAdded.isEmpty()) {
			charset: for (Charset c : allCharsets) {
				if (!SUPPORTED_UNICODE_CHARSETS.containsKey(c)) {
					for (Charset uc : lastAdded) {
						if (c.contains(uc) & c.canEncode()) {
							toAdd.add(c);
							continue charset;
						}
					}
				}
			}
			for (Charset c : toAdd) {
				SUPPORTED_UNICODE_CHARSETS.put(c, top);
				++top;
			}
			// Swaps the two lists so the next round reuses the emptied one.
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
			this.qValue = qValue;
			this.charset = charset;
		}
		
	}
	
	/**
	 * Returns candidates best first and records in clientCharsetNames, which the caller owns, the
	 * name the client used for each charset. Only the first q parameter counts; q is clamped to
	 * [0,1], and an unparseable q stays 1.0. For "iso-8859-5, utf-8;q=0.7" with UTF-8 preferred,
	 * ISO-8859-1 is added at 1.0, the client-named ISO-8859-5 sorts ahead of it, and the result is
	 * ISO-8859-5, ISO-8859-1, UTF-8.
	 */
	public static Charset[] getPossibleResponseCharsets(HttpServletRequest req, Charset preferredCharset, HashMap<Charset, String> clientCharsetNames) {
		List<ParsedHeader> parsed = parseHeader(req, "Accept-Charset");
		HashMap<Charset, QValue> encodings = new HashMap<Charset, QValue>(
				parsed.size() * 4/3 + 1);
		boolean hasEncodings = false;
		boolean hadGlobal = false;
		double globalQ = 0;
		// we don't want to include any unacceptable encodings in the result, 
		// but from an implementation standpoint, it's easier to remove them;
		// this set contains all those that are to be excluded later
		HashSet<Charset> unacceptableCharsets = new HashSet<Charset>();
		
		for (ParsedHeader h : parsed) {
			double q = 1.0;
			for (Parameter p : h.params) {
				if (p.key.equals("q")) {
					// qValue; try to parse
					try {
						q = Double.parseDouble(p.value);
						if (q > 1.0) {
							q = 1.0;
						} else if (q < 0.0) {
							q = 0.0;
						}
					} catch (NumberFormatException e) {}
					break;
				}
			}
			hasEncodings = true;
			// A later "*" overrides an earlier one.
			if (h.name.equals("*")) {
				globalQ = q;
				hadGlobal = true;
			} else {
				String charsetName = h.name;
				Charset c;
				try {
					c = Charset.forName(charsetName);
				} catch (IllegalCharsetNameException e) {
					continue;
				} catch (UnsupportedCharsetException e) {
					continue;
				}
				// Unknown names and non-encodable charsets are skipped, except the preferred
				// charset.
				if (!c.canEncode() && !c.equals(preferredCharset)) {
					continue;
				}
				// When two names resolve to one charset, e.g. utf8 and UTF-8, the name with the
				// higher q is kept; on equal q the later name wins.
				String oldName = clientCharsetNames.put(c, charsetName);
				if (oldName != null) {
					QValue oldVal = encodings.get(c);
					if (oldVal != null && oldVal.qValue > q) {
						// the old client specified name has precedence
						clientCharsetNames.put(c, oldName);
						continue;
					}
				}
				// q=0 marks a charset unacceptable unless a positive entry already exists, and a
				// later positive entry lifts the mark.
				if (q == 0) {
					// unacceptable charset encodings must never be returned
					if (!encodings.containsKey(c)) {
						unacceptableCharsets.add(c);
					}
				} else {
					QValue v = new QValue(q, c);
					QValue old = encodings.put(c, v);
					if (old != null) {
						if (old.qValue > v.qValue) {
							encodings.put(c, old);
						}
					} else {
						unacceptableCharsets.remove(c);
					}
				}
			}
		}
		
		// Also covers a header that is present but has no elements.
		if (!hasEncodings) {
			// no Accept-Charset headers--all charsets are acceptable
			hadGlobal = true;
			globalQ = 1.0;
		}
		
		// Listed charsets keep their own q even when it is below the wildcard's, and charsets
		// marked with q=0 are never added.
		if (hadGlobal) {
			if (globalQ != 0) {
				// only insert charsets if globalQ is not zero
				Charset c;
				for (Map.Entry<String, Charset> e : Charset.availableCharsets().entrySet()) {
					c = e.getValue();
					if (!unacceptableCharsets.contains(c) && !encodings.containsKey(c) && (c.canEncode() || c.equals(preferredCharset))) {
						QValue v = new QValue(globalQ, c);
						encodings.put(c, v);
					}
				}
			}
		} else {
			// ISO-8859-1 is acceptable, send ISO-8859-1 (which is equivalent to UTF-8 if every char is an ASCII char)
			Charset iso88591 = CharsetEncoding.ISO8859.toCharset();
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
			// Entries ranked after the first preferred or Unicode-capable charset are dropped, so
			// the list ends there.
			if (v.charset.equals(preferredCharset) || SUPPORTED_UNICODE_CHARSETS.containsKey(v.charset)) {
				// nothing beyond the preferred or a Unicode charset
				break;
			}
		}
		
		// Happens, for example, with "Accept-Charset: *;q=0" alone.
		if (possibleTargets.isEmpty()) {
			// No charset is acceptable according to the Accept-Charset
			// headers. Then we need to make a decision about how to encode
			// the content, so we simply pretend that the
			// preferred charset is acceptable and send it back
			return new Charset[] {preferredCharset};
		}
		
		return possibleTargets.toArray(new Charset[possibleTargets.size()]);
	}
	
	/**
	 * Among the Content-Type charset parameters, the last one that encodes the whole body becomes
	 * the preferred charset. A malformed Content-Type or Accept-Charset header propagates
	 * IllegalArgumentException before anything is written.
	 */
	public static void writeResponseUsingBestCharset(String body, HttpServletRequest req, HttpServletResponse res) throws IOException {		
		HashMap<Charset, String> charsetNames = new HashMap<Charset, String>();
		// the source encoding needs to be encodable to the output charset, so make a note of the supported charsets by
		// the source encoding
		Charset preferred = null;
		List<ParsedHeader> parsed = parseHeader(req, "Content-Type");
		for (ParsedHeader h : parsed) {
			for (Parameter p : h.params) {
				if (p.key.equals("charset")) {
					Charset c = null;
					try {
						c = Charset.forName(p.value);
					} catch (IllegalCharsetNameException e) {
					} catch (UnsupportedCharsetException e) {}
					if (c != null) {
						charsetNames.put(c, p.value);
						ByteBuffer result = HttpUtil.encode(body, c);
						if (result != null) {
							preferred = c;
						}
					}
				}
			}
		}
		if (preferred == null) {
			preferred = Charset.forName("UTF-8");
		}
		
		Charset[] charsets = HttpUtil.getPossibleResponseCharsets(req, preferred, charsetNames);
		
		ByteBuffer result = null;
		Charset enc = null;
		// Now select the first response charset that can encode all characters.
		for (Charset c : charsets) {
			result = HttpUtil.encode(body, c);
			if (result != null) {
				enc = c;
				break;
			}
		}
		// ensure we have at least one
		if (enc == null) {
			enc = preferred;
			result = HttpUtil.encode(body, enc);
		}
		int len = result.remaining();
		final byte[] bytes;
		final int offset;
		// Writes straight from the encoder's backing array when there is one, offset by the buffer
		// position, so no copy is needed.
		if (result.hasArray()) {
			bytes = result.array();
			offset = result.arrayOffset() + result.position();
		} else {
			bytes = new byte[len];
			offset = 0;
			result.get(bytes, offset, len);
		}
		
		// Set before the output stream is used, since the servlet API ignores setCharacterEncoding
		// once the response is committed.
		res.setCharacterEncoding(getCharsetNameToUse(enc, charsetNames));
		OutputStream out = res.getOutputStream();
		out.write(bytes, offset, len);
		out.flush();
	}
	
	/**
	 * Tries in order: the client's own spelling, the canonical name or its registered form, the
	 * name reported by an InputStreamReader, the first alias without an X- prefix, and finally the
	 * canonical name.
	 */
	private static String getCharsetNameToUse(Charset c, HashMap<Charset, String> clientCharsetNames) {
		String name = clientCharsetNames.get(c);
		if (name != null) {
			// this is probably the name the client will understand best
			return name;
		}
		Set<String> aliases = c.aliases();
		name = getRegisteredName(c.name(), aliases);
		if (name != null) {
			return name;
		}
		// The reader only reports its encoding name, and the empty stream is never read.
		name = new InputStreamReader(EmptyInputStream.instance, c).getEncoding();
		name = getRegisteredName(name, aliases);
		if (name != null) {
			return name;
		}
		for (String alias : aliases) {
			if (alias.startsWith("X-") || alias.startsWith("x-")) {
				continue;
			}
			return alias;
		}
		return c.name();
	}

	/**
	 * Returns the name itself if it has no "X-" prefix; otherwise the name
	 * without the prefix if that is one of the aliases.
	 * @param name
	 * @param aliases
	 * @return a registered name or <code>null</code> if none could be found
	 */
	private static String getRegisteredName(String name, Set<String> aliases) {
		// For example, "x-foo" with the alias "FOO" returns "foo", because the alias is matched
		// without regard to case.
		if (name.startsWith("X-") || name.startsWith("x-")) {
			name = name.substring(2);
		} else {
			return name;
		}
		for (String alias : aliases) {
			if (alias.equalsIgnoreCase(name)) {
				return name;
			}
		}
		return null;
	}

	/**
	 * Attempts to encode the characters of this string as bytes according to
	 * the given {@link Charset}.  All characters must be encodable.
	 * @param s the String to encode
	 * @param c the Charset to use
	 * @return a ByteBuffer containing the result; or <code>null</code> if
	 * 	the string cannot be encoded
	 */
	public static ByteBuffer encode(String s, Charset c) {
		// newEncoder throws UnsupportedOperationException for a charset that cannot encode, so
		// that case returns null first.
		if (!c.canEncode()) {
			return null;
		}
		// REPORT makes an unmappable or malformed character throw instead of being replaced, so
		// null means the string cannot be represented.
		CharsetEncoder enc = c.newEncoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		try {
			return enc.encode(CharBuffer.wrap(s));
		} catch (CharacterCodingException e) {
			return null;
		}
	}
	
	/**
	 * Trims only spaces and tabs from both ends: an empty string is returned as is, and an
	 * all-blank string becomes "".
	 */
	public static String removeWhiteSpace(String str) {
		char[] chars = str.toCharArray();
		int len = chars.length;
		if (len == 0) {
			return str;
		}
		int start = 0;
		int end = chars.length - 1;
		while (true) {
			if (chars[start] == ' ' || chars[start] == '\t') {
				start++;
			} else {
				break;
			}
			if (start == len) {
				break;
			}
		}
		if (start == len) {
			return "";
		}
		// No bounds check is needed here because chars[start] is not blank, so end stops at start
		// or later.
		while (true) {
			if (chars[end] == ' ' || chars[end] == '\t') {
				end--;
			} else {
				break;
			}
		}
		return str.substring(start, end + 1);
	}
	
    /**
     * Counts only spaces and tabs as blank; an empty string returns true.
     */
    public static boolean isAllWhiteSpace(String s) {
		for (char c : s.toCharArray()) {
			switch (c) {
			case ' ':
			case '\t':
				break;
			default:
				return false;
			}
		}
		return true;
    }
		
}
