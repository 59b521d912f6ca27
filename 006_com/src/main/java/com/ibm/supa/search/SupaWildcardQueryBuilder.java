/*
 * Turns a wildcard pattern, where '#' marks an optional character, '*' any run, '.' one character,
 * '[...]' a class and '{m,n}' a repeat count, into the matching Lucene terms of one field. The
 * constructor derives three things from the pattern: a literal seek term from its leading fixed
 * part, a prefix regex, and a regex for the whole pattern. makeExtendedTermQuery and
 * getAllWildCardTerms walk the sorted term dictionary from the seek term and stop at the first
 * term whose start fails the prefix regex. They keep each term whose word part fully matches the
 * whole-pattern regex and that carries no excluded suffix. A backslash escapes throughout.
 */
package com.ibm.supa.search;

import com.ibm.supa.common.text.TextUtils;
import com.ibm.supa.tokenizers.TokenizationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class SupaWildcardQueryBuilder {
	
	/**
	 * Shows a term to the regex with its n-gram postfix cut off: length() is shortened while
	 * charAt still reads the full text, so a Matcher sees only the word part. One instance is
	 * reset with set() for each term and reused across the enumeration.
	 */
	private static class NGramCharSeq implements CharSequence {
		
		private String text;
		/**
		 * Read directly by the enumeration loops to skip the excluded-suffix check for n-gram
		 * terms.
		 */
		private boolean isNGram;
		private int length;

		public void set(String text) {
			this.text = text;
			this.isNGram = TokenizationUtils.isNgramWord(text);
			if (isNGram) {
				/**
				 * don't count the n-gram postfix as part of the word: two characters for the indexed form,
				 * one character otherwise
				 */
				if (TokenizationUtils.isIndexedForm(text)) {
					length = text.length() - 2;
				} else {
					length = text.length() - 1;
				}
			} else {
				length = text.length();
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.CharSequence#charAt(int)
		 */
		public char charAt(int index) {
			return text.charAt(index);
		}

		/* (non-Javadoc)
		 * @see java.lang.CharSequence#length()
		 */
		public int length() {
			return length;
		}

		/* (non-Javadoc)
		 * @see java.lang.CharSequence#subSequence(int, int)
		 */
		public CharSequence subSequence(int start, int end) {
			return text.subSequence(start, end);
		}
	}
	
	/**
	 * A one-character sequence reused in getPreTerm to test each candidate char against a class
	 * regex without building a String per try; every index reads the same char.
	 */
	private static class AllCharSeq implements CharSequence {

		private char ch;
		public void set(char ch) {
			this.ch = ch;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.CharSequence#charAt(int)
		 */
		public char charAt(int index) {
			return ch;
		}

		/* (non-Javadoc)
		 * @see java.lang.CharSequence#length()
		 */
		public int length() {
			return 1;
		}

		/* (non-Javadoc)
		 * @see java.lang.CharSequence#subSequence(int, int)
		 */
		public CharSequence subSequence(int start, int end) {
			return Character.toString(ch);
		}
	}
	
	public static final String SINGLE_CHAR = ".";

	public static final String OPTIONAL_CHAR = "#";

	public static final String ZERO_OR_MORE_CHARS = "*";
	
	public static final String CHAR_CLASS_START_CHAR = "[";
	
	public static final String CHAR_CLASS_END_CHAR = "]";
	
	/**
	 * Characters that containsNonOptional treats as optional; a pattern made only of these can
	 * match an empty word.
	 */
	public static final String OPTIONAL_MARKERS = OPTIONAL_CHAR + ZERO_OR_MORE_CHARS;
	
	public static final String MULTIPLE_TIMES_START_CHAR = "{";
	
	public static final String MULTIPLE_TIMES_END_CHAR = "}";
	
	/**
	 * Unescaped characters at which getPrePattern ends the fixed prefix.
	 */
	public static final String OPTIONALS = OPTIONAL_CHAR + ZERO_OR_MORE_CHARS + SINGLE_CHAR + CHAR_CLASS_START_CHAR;
	
	/**
	 * Seek position for the term enumeration: the field plus the leading literal text, with each
	 * leading class or repeated char filled by its lowest matching char.
	 */
	final Term preTerm;
	/**
	 * Matched with lookingAt against the start of each term; the first term that fails ends the
	 * scan.
	 */
	final Pattern prePattern;
	/**
	 * Whole-pattern regex, matched against the word part only (see NGramCharSeq).
	 */
	final Pattern pattern;
	/**
	 * Suffixes that reject a term, applied only to terms that are not n-grams.
	 */
	final String[] excludedSuffixes;
	
	public SupaWildcardQueryBuilder(String field, String wildCardPattern, String... excludedSuffixes) {
		// wcIndex is the first unescaped '.', '#' or '*' and preIndex the first unescaped '[' or
		// '{'; each is the pattern length when absent, so Math.min picks the earliest real
		// position.
		int wcIndex = Math.min(posFirstIndexofUnescaped(wildCardPattern, SINGLE_CHAR), 
						Math.min(posFirstIndexofUnescaped(wildCardPattern, OPTIONAL_CHAR), posFirstIndexofUnescaped(wildCardPattern, ZERO_OR_MORE_CHARS)));
		int preIndex = nextPreStringIndex(wildCardPattern, 0);
		this.excludedSuffixes = excludedSuffixes;
		this.pattern = Pattern.compile(getRegExPattern(wildCardPattern, wildCardPattern.length()));
		String termText = getPreTerm(wildCardPattern, 0, wcIndex, preIndex);
		String prePatternText = getPrePattern(wildCardPattern);
        this.preTerm = new Term(field, TextUtils.slashUnescape(termText).toString());
        this.prePattern = Pattern.compile(prePatternText);
	}
	
	/**
	 * Returns the first unescaped '[' or '{' at or after start, or the length if neither occurs.
	 */
	private static int nextPreStringIndex(String str, int start) {
		return Math.min(posFirstIndexofUnescaped(str, start, CHAR_CLASS_START_CHAR), posFirstIndexofUnescaped(str, start, MULTIPLE_TIMES_START_CHAR));
	}
	
	/**
	 * True when a '{' directly follows endIndex, which sits on the last char of a class or on the
	 * repeated char.
	 */
	private boolean hasNumPart(String wildCardPattern, int endIndex) {
		return endIndex + 1 < wildCardPattern.length() && wildCardPattern.charAt(endIndex + 1) == MULTIPLE_TIMES_START_CHAR.charAt(0);
	}

	/**
	 * Reads the digits after '{' as the minimum count: for 'x{3,5}' with endIndex on 'x' it yields
	 * 3, for 'x{,2}' 0, and 1 when no braces follow.
	 */
	private int getMinNumCharClassTimes(String wildCardPattern, int endIndex) {
		int result = 1;
		if (hasNumPart(wildCardPattern, endIndex)) {
			result = 0;
			for (int i = endIndex + 2; Character.isDigit(wildCardPattern.charAt(i)); i++) {
				result = (result * 10) + wildCardPattern.charAt(i) - '0';
			}
		}
		return result;
	}
	
	/**
	 * A count is exact when no comma appears between '{' and its '}', as in '{2}'; with no braces
	 * it is also exact.
	 */
	private boolean numTimesIsExact(String wildCardPattern, int endIndex) {
		boolean result = true;
		if (hasNumPart(wildCardPattern, endIndex)) {
			int closeIndex = getEndNumPartIndex(wildCardPattern, endIndex);
			if (posFirstIndexofUnescaped(wildCardPattern, endIndex + 2, ",") < closeIndex) {
				result = false;
			}
		}
		return result;
	}

	private int getEndNumPartIndex(String wildCardPattern, int endIndex) {
		return posFirstIndexofUnescaped(wildCardPattern, endIndex + 2, MULTIPLE_TIMES_END_CHAR);
	}
	
	/**
	 * Index just past the quantifier's '}' or, without one, just past endIndex; getPreTerm resumes
	 * there.
	 */
	private int getNextStartIndex(String wildCardPattern, int endIndex) {
		if (hasNumPart(wildCardPattern, endIndex)) {
			return getEndNumPartIndex(wildCardPattern, endIndex) + 1;
		} else {
			return endIndex + 1;
		}
	}

	/**
	 * Builds the seek text recursively: the literal text up to the first class, repeated char or
	 * wildcard, then the lowest char matching that class or repeated char, repeated its minimum
	 * count, continuing only while the count is exact. Example 'ab[cd]{2}e*': wcIndex 10, preIndex
	 * 2; the class ends at 5, the count is 2 and the lowest match is 'c', giving 'abcc'; the
	 * recursion from 9 adds 'e' and stops at the '*', so the result is 'abcce'.
	 */
	private String getPreTerm(String wildCardPattern, int startIndex, int wcIndex, int preIndex) {
		int endIndex;
		// No class or count before the end: endIndex is the length, which is never below wcIndex,
		// so no char is appended.
		if (preIndex == wildCardPattern.length()) {
			endIndex = wildCardPattern.length();
		} else if (wildCardPattern.charAt(preIndex) == CHAR_CLASS_START_CHAR.charAt(0)) {
			/**
			 * find the endIndex of the last character class with the the special beginning of the word character
			 * just in case the character class contains an embeded character class. For example "[[X].Y"
			 */
			endIndex = posFirstIndexofUnescaped(wildCardPattern, preIndex, CHAR_CLASS_END_CHAR);
			// Each '[' that opens before the current ']' pushes the end to the next ']', so
			// '[[X]Y]' ends at index 5 rather than 3.
			int openIndex = preIndex;
			while ((openIndex = posFirstIndexofUnescaped(wildCardPattern, openIndex + 1, CHAR_CLASS_START_CHAR)) < endIndex) {
				endIndex = posFirstIndexofUnescaped(wildCardPattern, endIndex + 1, CHAR_CLASS_END_CHAR);
			}
		} else {
			/**
			 * Account for the escape character. That is, if preIndex follows an unescaped escape character, 
			 * preIndex should be the index of this escape character, not the optional marker.
			 */
			endIndex = --preIndex;
			// For 'ab{2}' both indexes become 1, the literal text is 'a' and 'b' is appended
			// twice, giving 'abb'; for a\.{2} the literal text stops before the backslash so the
			// escaped dot is compiled as one unit.
			if (preIndex > 0 && wildCardPattern.charAt(preIndex - 1) == '\\') {
				preIndex--;
			}
		}
		// The literal part stops at whichever comes first: the class or repeated char, or the
		// first wildcard.
		String termText = wildCardPattern.substring(startIndex, Math.min(preIndex, wcIndex));
		int numTimes;
		// A class or repeated char at or after the first wildcard adds nothing to the seek term.
		if (endIndex < wcIndex) {
			numTimes = getMinNumCharClassTimes(wildCardPattern, endIndex);
		} else {
			numTimes = 0;
		}
		if (numTimes > 0) {
			/**
			 * append the first character matching the character class the minimum number of times
			 */
			Pattern termPattern = Pattern.compile(getRegExPattern(wildCardPattern, preIndex, endIndex + 1));
			AllCharSeq seq = new AllCharSeq();
			int i = 0;
			// Chars are tried in ascending code order, so the first match is the lowest char of
			// the class.
			loop: for (i = 0; i <= Character.MAX_CODE_POINT; i++) {
				seq.set((char) i);
				if (termPattern.matcher(seq).matches()) {
					String charStr = Character.toString((char) i);
					for (int j = 0; j < numTimes; j++) {
						termText += charStr;
					}
					break loop;
				}
			}
		}
		/**
		 * If we are taking the min number of times and the min times is the exact times, we can continue calculating the 
		 * pre-term string. Otherwise return the current term
		 */
		if (numTimes > 0 && numTimesIsExact(wildCardPattern, endIndex)) {
			int nextStartIndex = getNextStartIndex(wildCardPattern, endIndex);
			if (nextStartIndex < wcIndex) {
				int nextIndex = nextPreStringIndex(wildCardPattern, nextStartIndex);
				termText += getPreTerm(wildCardPattern, nextStartIndex, wcIndex, nextIndex);
			}
		}
		return termText;
	}

	/**
	 * Builds the regex every matching term must start with: literal chars, escapes and '{...}'
	 * counts are copied until the first unescaped '#', '*', '.' or '[', whose regex form is
	 * appended unless a following count allows zero. Example 'ab{2}c*' gives 'ab{2}c.*';
	 * 'ab[xy]{0,2}c' gives 'ab'.
	 */
	private String getPrePattern(CharSequence wildCardPattern) {
		int nextIndex = 0;
		StringBuilder prePatternBuf = new StringBuilder();
		char curChar;
		String curCharAsSequence;

		for (int curIndex = 0; curIndex < wildCardPattern.length(); curIndex++) {

			curChar = wildCardPattern.charAt(curIndex);

			curCharAsSequence = (String) wildCardPattern.subSequence(curIndex, curIndex + 1);

			// The backslash before this char was already copied by the last branch, so the pair
			// stays an escape in the regex.
			if (isEscaped(wildCardPattern, curIndex)) {
				prePatternBuf.append(wildCardPattern.charAt(curIndex));
			} else {
				if (OPTIONALS.contains(curCharAsSequence)) {
					CharSequence needToAppend = "";
					if (curChar == CHAR_CLASS_START_CHAR.charAt(0)) {
						nextIndex = posFirstIndexofUnescaped((String) wildCardPattern, curIndex,
								CHAR_CLASS_END_CHAR);
						needToAppend = wildCardPattern.subSequence(curIndex, nextIndex + 1);
						// curIndex moves to the ']' so the count check below looks just past the
						// class.
						curIndex = nextIndex;
					} else if (curChar == ZERO_OR_MORE_CHARS.charAt(0)) {
						needToAppend = ".*";
					} else if (curChar == OPTIONAL_CHAR.charAt(0)) {
						needToAppend = ".?";
					} else if (curChar == SINGLE_CHAR.charAt(0)) {
						needToAppend = ".";
					}
					// For '#', '*' or '.', curIndex is still on the char, so a '{' right after it
					// is read as its count.
					int minNumCharClassTimes = getMinNumCharClassTimes((String) wildCardPattern, curIndex);
					if (minNumCharClassTimes == 0) {
						break;
					} else {
						prePatternBuf.append(needToAppend);
					}
					// the prefix pattern ends at the first wildcard
					break;
				} else if (MULTIPLE_TIMES_START_CHAR.contains(curCharAsSequence)) {
					nextIndex = posFirstIndexofUnescaped((String) wildCardPattern, curIndex,
							MULTIPLE_TIMES_END_CHAR);
					prePatternBuf.append(wildCardPattern.subSequence(curIndex, nextIndex + 1));
					curIndex = nextIndex;
				} else {
					prePatternBuf.append(curChar);
				}
			}
		}
		// An empty prefix becomes '.?', which lookingAt matches at the start of any term, so the
		// scan then runs to the end of the field.
		if (prePatternBuf.toString().trim().equals(""))
			return ".?";
		else
			return prePatternBuf.toString();
	}

	/**
	 * A char is escaped when an odd number of backslashes directly precede it; with two
	 * backslashes before a dot, the dot is not escaped.
	 */
	private boolean isEscaped(CharSequence userQueryCharArr, int curCharIndex) {
		if (curCharIndex == 0)
			return false;

		int escapeCharCounter = 0;
		for (int i = curCharIndex - 1; i >= 0; i--) {

			if (userQueryCharArr.charAt(i) == '\\') {
				escapeCharCounter++;
			} else {
				break;
			}
		}

		if (escapeCharCounter % 2 == 0) {
			return false;
		}
		return true;
	}

	/**
	 * An unescaped '{' counts only when the string does not start with '{'; charAt(0) is read, so
	 * the string must be non-empty.
	 */
	public static boolean containsWildcard(String str) {
		return containsUnescaped(str, SINGLE_CHAR) || containsUnescaped(str, OPTIONAL_CHAR) || containsUnescaped(str, ZERO_OR_MORE_CHARS)
				|| containsUnescaped(str, CHAR_CLASS_START_CHAR) || (str.charAt(0) != MULTIPLE_TIMES_START_CHAR.charAt(0) && containsUnescaped(str, MULTIPLE_TIMES_START_CHAR));
	}

	private static boolean containsUnescaped(String str, String match) {
		return firstIndexOfUnescaped(str, match) >= 0;
	}
	
	/**
	 * Returns the string length instead of -1, so results can be compared with Math.min.
	 */
	private static int posFirstIndexofUnescaped(String str, String match) {
		return posFirstIndexofUnescaped(str, 0, match);
	}
	
	/**
	 * Like firstIndexOfUnescaped, but returns the string length when there is no match.
	 */
	private static int posFirstIndexofUnescaped (String str, int start, String match) {
		int result = firstIndexOfUnescaped(str, start, match); 
		if (result < start) result = str.length();
		return result;
	}

	private static int firstIndexOfUnescaped(String str, String match) {
		return firstIndexOfUnescaped(str, 0, match);
	}
	
	/**
	 * Skips any match whose preceding char is a backslash and returns the first other index, or
	 * -1; only that one preceding char is checked, and a match at index 0 is always accepted.
	 */
	private static int firstIndexOfUnescaped(String str, int start, String match) {
		int index = start - 1;
		while (((index = str.indexOf(match, index + 1)) != -1)
				&& index != 0
				&& str.charAt(index - 1) == '\\');
		return index;
	}
	
	/**
	 * True when the string has a backslash or any char other than '#' and '*': 'a*' gives true,
	 * '*#' and the empty string false.
	 */
	public static boolean containsNonOptional(String str) {
		if (str.indexOf("\\") >= 0) return true;
		StringTokenizer sTok = new StringTokenizer(str, OPTIONAL_MARKERS);
		return sTok.hasMoreTokens();
	}
	
	private static String getRegExPattern(String wildCardPattern, int length) {
		return getRegExPattern(wildCardPattern, 0, length);
	}

	/**
	 * Converts pattern[start, end) to Java regex: '#' becomes '.?', '*' becomes '.*', and '.',
	 * '[...]' and '{...}' keep their regex meaning. An escaped letter or digit replaces its
	 * backslash and is matched literally, while other escaped chars keep the backslash; a#\x*
	 * gives a.?x.*.
	 */
	private static String getRegExPattern(String wildCardPattern, int start, int end) {
		StringBuilder newPattern = new StringBuilder();
		boolean escaped = false;
		for (int i = start; i < end; i++) {
			char ch = wildCardPattern.charAt(i);
			if (escaped) {
				if (Character.isLetterOrDigit(ch)) {
					// escaped letters and digits are taken literally, without the escape character
					newPattern.setCharAt(newPattern.length() - 1, ch);
				} else {
					newPattern.append(ch);
				}
				escaped = false;
			} else if (ch == '\\') {
				newPattern.append(ch);
				escaped = true;
			} else {
				if (OPTIONAL_CHAR.charAt(0) == ch || ZERO_OR_MORE_CHARS.charAt(0) == ch) newPattern.append('.');
				if (OPTIONAL_CHAR.charAt(0) == ch) ch = '?';
				newPattern.append(ch);
			}
		}
		return newPattern.toString();
	}

    /**
     * Adds one SHOULD TermQuery with the given boost per matching term; IndexReader.terms(Term)
     * starts the enumeration at the first term not below preTerm.
     */
    public Query makeExtendedTermQuery(IndexReader reader, float boost) throws IOException {
        String field = preTerm.field();
        List<String> allTerms = new ArrayList<String>();
        BooleanQuery boolQ = new BooleanQuery();
        NGramCharSeq charSeq = new NGramCharSeq();
        TermEnum termEnum = reader.terms(preTerm);
        try {
            loop: do {
                Term term = termEnum.term();
                // A null term or another field means the field's terms are exhausted; field names
                // are compared by reference.
                if ((term == null || term.field() != field)) {
                    break loop;
                } else {
                    String termText = term.text();
                    // Terms come sorted, so the first term whose start fails prePattern ends the
                    // scan.
                    if (prePattern.matcher(termText).lookingAt()) {
                    	charSeq.set(termText);
                		if (!charSeq.isNGram) {
    	                    for (String suffix: excludedSuffixes) {
    	                    	if (termText.endsWith(suffix)) {
    	                    		// continue in this do-while goes to termEnum.next(), skipping
    	                    		// the term.
    	                    		continue loop;
    	                    	}
    	                    }
                		}
                        // Matched against the word part only, so an n-gram postfix does not stop
                        // the term from matching.
                        if (pattern.matcher(charSeq).matches()) {
                            TermQuery tq = new TermQuery(term);
                            tq.setBoost(boost);
                            boolQ.add(tq, BooleanClause.Occur.SHOULD);
                            allTerms.add(termText);
                        }
                    } else {
                        break loop;
                    }
                }
            } while (termEnum.next());
        } finally {
            // The enumeration is closed even when reading terms throws.
            termEnum.close();
        }
        return boolQ;
    }

    /**
     * Same scan as makeExtendedTermQuery, but returns the matching term texts in enumeration order
     * instead of a query.
     */
    public List<String> getAllWildCardTerms(IndexReader reader) throws IOException {
    	String field = preTerm.field();
        List<String> allTerms = new ArrayList<String>();
        NGramCharSeq charSeq = new NGramCharSeq();
        TermEnum termEnum = reader.terms(preTerm);
        try {
            loop: do {
                Term term = termEnum.term();
                if ((term == null || term.field() != field)) {
                    break loop;
                } else {
                    String termText = term.text();
                    if (prePattern.matcher(termText).lookingAt()) {
                    	charSeq.set(termText);
                		if (!charSeq.isNGram) {
    	                    for (String suffix: excludedSuffixes) {
    	                    	if (termText.endsWith(suffix)) {
    	                    		continue loop;
    	                    	}
    	                    }
                		}
                        if (pattern.matcher(charSeq).matches()) {
                            allTerms.add(termText);
                        }
                    } else {
                        break loop;
                    }
                }
            } while (termEnum.next());
        } finally {
            termEnum.close();
        }
        return allTerms;
    }
}
