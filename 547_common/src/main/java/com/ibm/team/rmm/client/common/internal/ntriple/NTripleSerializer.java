package com.ibm.team.rmm.client.common.internal.ntriple;

import com.ibm.team.rmm.client.common.ntriple.INTripleSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Supports the generation of NTriple statements containing values. Escaping
 * will be performed.
 */
public class NTripleSerializer implements INTripleSerializer {

	/**
	 * A chunk is closed only at a whitespace character and only once it holds at least this many
	 * characters, so words are never split and a chunk can exceed the limit by up to one word.
	 */
	private static final int MAX_TRIPLE_VALUE_LENGTH = 1024;

	private static final String OPEN_URI = "<"; //$NON-NLS-1$

	private static final String QUOTE = "\""; //$NON-NLS-1$

	private static final String CLOSE_LITERAL_NL = "\" .\n"; //$NON-NLS-1$

	private static final String CLOSE_URI = ">"; //$NON-NLS-1$

	private static final String CLOSE_URI_NL = "> .\n"; //$NON-NLS-1$

	private static final String LITERAL_DATATYPE_PREFIX = "\"^^<"; //$NON-NLS-1$

	private static final String SPACE = " "; //$NON-NLS-1$

	private static final String END_TRIPLE_NL = " .\n"; //$NON-NLS-1$

	private static final String META_DATA_VAR_PREFIX = "_:MD"; //$NON-NLS-1$

	/**
	 * Produces an NTriple of the form &lt;q&gt; &lt;p&gt; &lt;s&gt; . or, when
	 * the subject is a variable, q &lt;p&gt; &lt;s&gt; . Escaping will be done
	 * on the URI values.
	 * 
	 * @param sb
	 *            the buffer to write the triple into. Never <code>null</code>.
	 * @param qVariable
	 *            whether the subject is a variable rather than a URI
	 * @param q
	 *            the subject (part of the triple). Never <code>null</code>.
	 * @param p
	 *            the predicate (part of the triple). Never <code>null</code>.
	 * @param s
	 *            the object (part of the triple). Never <code>null</code>.
	 */
	@Override
	public void produceNTripleRef(StringBuilder sb, boolean qVariable, String q,
			String p, String s) {
		// A variable subject is written verbatim without escaping or brackets, so the caller must
		// pass a well-formed variable or blank-node label.
		if (qVariable) {
			sb.append(q);
			sb.append(SPACE);
			sb.append(OPEN_URI);
		} else {
			sb.append(OPEN_URI);
			sb.append(uriEscape(q));
			sb.append(CLOSE_URI);
			sb.append(SPACE);
			sb.append(OPEN_URI);
		}
		sb.append(uriEscape(p));
		sb.append(CLOSE_URI);
		sb.append(SPACE);
		sb.append(OPEN_URI);
		sb.append(uriEscape(s));
		sb.append(CLOSE_URI_NL);
	}

	/**
	 * Produces an NTriple of the form &lt;q&gt; &lt;p&gt; _:MDn . Escaping will
	 * be done on the URI values.
	 * 
	 * @param sb
	 *            the buffer to write the triple into. Never <code>null</code>.
	 * @param qVariable
	 *            whether the subject is a variable rather than a URI
	 * @param q
	 *            the subject (part of the triple). Never <code>null</code>.
	 * @param p
	 *            the predicate (part of the triple). Never <code>null</code>.
	 * @param varCounter
	 *            a number that will be appended to the triple pattern
	 *            {@link #META_DATA_VAR_PREFIX} to create a unique metadata
	 *            variable
	 * @return the variable representing the object
	 */
	@Override
	public String produceNTripleVar(StringBuilder sb, boolean qVariable, String q,
			String p, int varCounter) {
		// With a counter of 3 the object becomes "_:MD3"; callers must pass distinct counters to
		// keep the variables distinct within one document.
		String varName = META_DATA_VAR_PREFIX + varCounter;
		produceNTripleVar(sb, qVariable, q, p, varName);
		return varName;
	}

	@Override
	public void produceNTripleVar(StringBuilder sb, boolean qVariable, String q,
			String p, String varName) {
		if (qVariable) {
			sb.append(q);
			sb.append(SPACE);
			sb.append(OPEN_URI);
		} else {
			sb.append(OPEN_URI);
			sb.append(uriEscape(q));
			sb.append(CLOSE_URI);
			sb.append(SPACE);
			sb.append(OPEN_URI);
		}
		sb.append(uriEscape(p));
		sb.append(CLOSE_URI);
		sb.append(SPACE);
		// The variable name is written verbatim, without brackets or escaping.
		sb.append(varName);
		sb.append(END_TRIPLE_NL);
	}

	@Override
	public void produceNTriplesFromSplitStringValue(StringBuilder sb, boolean qVariable, String q,
			String p, String s) {
		String[] qStrings = nTripleEscapeAndSplit(s);
		for (String qString : qStrings) {
			if (qVariable) {
				sb.append(q);
				sb.append(SPACE);
				sb.append(OPEN_URI);
			} else {
				sb.append(OPEN_URI);
				sb.append(uriEscape(q));
				sb.append(CLOSE_URI);
				sb.append(SPACE);
				sb.append(OPEN_URI);
			}
			sb.append(uriEscape(p));
			sb.append(CLOSE_URI);
			sb.append(SPACE);
			sb.append(QUOTE);
			// Trim runs after escaping, so line breaks and tabs are already \n, \r and \t text and
			// only plain spaces, including replaced non-breaking ones, are stripped from the ends.
			sb.append(qString.trim());
			sb.append(CLOSE_LITERAL_NL);
		}
	}

	@Override
	public void produceNTripleStringValue(StringBuilder sb, boolean qVariable, String q,
			String p, String s) {
		String qString = nTripleEscape(s);
		if (qVariable) {
			sb.append(q);
			sb.append(SPACE);
			sb.append(OPEN_URI);
		} else {
			sb.append(OPEN_URI);
			sb.append(uriEscape(q));
			sb.append(CLOSE_URI);
			sb.append(SPACE);
			sb.append(OPEN_URI);
		}
		sb.append(uriEscape(p));
		sb.append(CLOSE_URI);
		sb.append(SPACE);
		sb.append(QUOTE);
		// Trimmed after escaping, as in the split variant; leading and trailing spaces of the
		// value are not kept.
		sb.append(qString.trim());
		sb.append(CLOSE_LITERAL_NL);
	}

	@Override
	public void produceNTriplesBooleanValue(StringBuilder sb, boolean qVariable, String q,
			String p, boolean o) {
		produceNTripleTypedLiteral(sb, qVariable, q,
				p, String.valueOf(o), false, "http://www.w3.org/2001/XMLSchema#boolean"); //$NON-NLS-1$
	}

	@Override
	public void produceNTriplesDateTimeValue(StringBuilder sb, boolean qVariable, String q, String p,
			String s) {
		produceNTripleTypedLiteral(sb, qVariable, q, p, s, false, "http://www.w3.org/2001/XMLSchema#dateTime"); //$NON-NLS-1$
	}

	@Override
	public void produceNTripleTypedLiteral(StringBuilder sb, boolean qVariable, String q,
			String p, String o, boolean escapeLiteral, String datatype) {
		// The boolean and dateTime callers pass false because their lexical forms are written as
		// given. The datatype is never escaped, so it must already be a valid URI.
		if (escapeLiteral) {
			o = nTripleEscape(o);
		}
		if (qVariable) {
			sb.append(q);
			sb.append(SPACE);
			sb.append(OPEN_URI);
		} else {
			sb.append(OPEN_URI);
			sb.append(uriEscape(q));
			sb.append(CLOSE_URI);
			sb.append(SPACE);
			sb.append(OPEN_URI);
		}
		sb.append(uriEscape(p));
		sb.append(CLOSE_URI);
		sb.append(SPACE);
		sb.append(QUOTE);
		sb.append(o);
		sb.append(LITERAL_DATATYPE_PREFIX);
		sb.append(datatype);
		sb.append(CLOSE_URI_NL);
	}

	private String nTripleEscape(String value) {
		StringBuilder tripleValue = new StringBuilder();
		
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\\':
				tripleValue.append("\\\\"); //$NON-NLS-1$
				break;
			case '\"':
				tripleValue.append("\\\""); //$NON-NLS-1$
				break;
			case '\n':
				tripleValue.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				tripleValue.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				tripleValue.append("\\t"); //$NON-NLS-1$			
				break;			
			case (char)0xA0: //NBSP
			case (char)0x2007: //Figure Space
			case (char)0x202F: //Narrow NBSP
				//replace with regular space
				tripleValue.append(SPACE);
				break;			
			default:
				if (c <= 0x1f || (c >= 0x7f && c <= 0xffff)) {
					encodeAndAppend(c, tripleValue);
				}	else {
					tripleValue.append(c);
				}
			}
		}
		return tripleValue.toString();
	}

	private String[] nTripleEscapeAndSplit(String value) {
		List<String> strs = new ArrayList<String>();
		StringBuilder tripleValue = new StringBuilder();
		
		char[] chars = value.toCharArray();		
		char[] lastWord = new char[chars.length * 6];
		int lastWordLength = 0;
		for (char c : chars) {
			switch (c) {
			case '\t':
			case '\n':
			case '\r':
			case ' ':
				// The pending word is flushed only at whitespace, and the whitespace itself starts
				// the next pending word, so a new chunk begins with the separator; the caller's
				// trim() drops a leading space.
				if (tripleValue.length() >= MAX_TRIPLE_VALUE_LENGTH) {
					strs.add(tripleValue.toString());
					tripleValue = new StringBuilder();
				}
				tripleValue.append(lastWord, 0, lastWordLength);
				lastWordLength = 0;
				switch (c) {
				case '\t':
					lastWord[lastWordLength++] = '\\';
					lastWord[lastWordLength++] = 't';
					break;
				case '\n':
					lastWord[lastWordLength++] = '\\';
					lastWord[lastWordLength++] = 'n';
					break;
				case '\r':
					lastWord[lastWordLength++] = '\\';
					lastWord[lastWordLength++] = 'r';
					break;
				case ' ':
					lastWord[lastWordLength++] = ' ';
					break;
				}
				break;
			case '\\':
			case '\"':
				lastWord[lastWordLength++] = '\\';
				// falls through to append the character itself
			default:
				if (c == (char)0xA0 //NBSP
				|| c == (char)0x2007 //Figure Space
				|| c == (char)0x202F //Narrow NBSP
				) {
					//replace with regular space
					lastWord[lastWordLength++] = ' ';
				} else if (c <= 0x1f || (c >= 0x7f && c <= 0xffff)) {
					lastWord[lastWordLength++] = '\\';
					lastWord[lastWordLength++] = 'u';
					char[] codePointAsChars = Integer.toHexString(c)
							.toCharArray();
					switch (codePointAsChars.length) {
					case 1:
						lastWord[lastWordLength++] = '0';
					case 2:
						lastWord[lastWordLength++] = '0';
					case 3:
						lastWord[lastWordLength++] = '0';
					}
					for (int i = 0; i < codePointAsChars.length; ++i) {
						lastWord[lastWordLength++] = codePointAsChars[i];
					}
				} else {
					lastWord[lastWordLength++] = c;
				}
			}
		}
		if (lastWordLength >= 0) {
			tripleValue.append(lastWord, 0, lastWordLength);
		}
		// At least one string is always returned, so an empty value still yields one triple with
		// an empty literal.
		strs.add(tripleValue.toString());
		return strs.toArray(new String[strs.size()]);
	}

	private String uriEscape(String uri) {
		StringBuilder value = new StringBuilder();
		for (char c : uri.toCharArray()) {
			if (c == '<' || c == '>' || c == '\\' || c < 0x20 || c > 0x7f) {				
				encodeAndAppend(c, value);
			} else {
				value.append(c);
			}
		}
		return value.toString();
	}

	private void encodeAndAppend(char c, StringBuilder value) {
		value.append("\\u"); //$NON-NLS-1$
		char[] codePointAsChars = Integer.toHexString(c)
				.toCharArray();
		// Hex digits from toHexString are lowercase; the fall-through pads them to four, as in the
		// split escaper.
		switch (codePointAsChars.length) {
		case 1:
			value.append('0');
		case 2:
			value.append('0');
		case 3:
			value.append('0');
		}
		for (int i = 0; i < codePointAsChars.length; ++i) {
			value.append(codePointAsChars[i]);
		}
	}
}
