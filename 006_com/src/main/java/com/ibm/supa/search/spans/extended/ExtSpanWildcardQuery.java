/*
 * Turns a wildcard string into three matchers and uses them to build, per index reader, an OR of
 * the term queries it matches. The constructor derives three things: a full regex (pattern); a
 * literal seek term (preTerm) from the fixed prefix, with each repeated unit replaced by its
 * smallest matching char; and a prefix regex (prePattern) tested with lookingAt. getExtSpans seeks
 * the term dictionary to preTerm and walks forward until prePattern fails or the field changes. It
 * keeps terms that pass the suffix filter and pattern, and wraps their OR in DelegatedExtSpans.
 * The search helpers report a missing char as the string length so results combine with Math.min.
 */
package com.ibm.supa.search.spans.extended;

import com.ibm.supa.common.text.TextUtils;
import com.ibm.supa.tokenizers.TokenizationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermEnum;
import org.apache.lucene.search.spans.extended.DelegatedExtSpans;
import org.apache.lucene.search.spans.extended.ExtSpanOrQuery;
import org.apache.lucene.search.spans.extended.ExtSpanQuery;
import org.apache.lucene.search.spans.extended.ExtSpanTermQuery;
import org.apache.lucene.search.spans.extended.ExtSpans;

/**
 * Implements a wild card query. Matches occurrences of the translation of a lucene wild card query or phrase wild card query into
 * a {@link java.util.regex.Pattern java.util.regex.Pattern.} Wild card queries are made up of two parts,
 * a prefix term query and a pattern that matches any term starting with the prefix. Phrase wild card queries are slightly more complex
 * and are made up of two parts, a prefix term query (formed of one or more terms) and a pattern that matches any phrase starting
 * with the prefix.
 */
public class ExtSpanWildcardQuery extends ExtSpanQuery {

	private static final long serialVersionUID = -7378941351568281705L;

	final Term preTerm; // term used to find terms in the index that might match
						// the pattern

    final Pattern prePattern; // regular expression pattern used to find terms in the index that might match the
                              // pattern, which is matched in lookingAt mode

	final Pattern pattern;

	/**
	 * Suffixes that disqualify a term; only non-n-gram terms are checked against them.
	 */
	final String[] excludedSuffixes;

    /**
     * CharSequence over a term text whose length leaves out the n-gram markers, so that
     * the pattern is matched against the word part only.
     */
    private static class NGramCharSeq implements CharSequence {

        private String text;

        private boolean isNGram;

        private int length;

        public void set(String text) {
            this.text = text;
            isNGram = TokenizationUtils.isNgramWord(text);
            // Drops the last two chars in indexed form and the last one otherwise. For example, a
            // non-indexed n-gram of length 5 exposes 4 chars to matches(), while charAt still
            // reads the full text.
            if (isNGram) {
                if (TokenizationUtils.isIndexedForm(text)) {
                    length = text.length() - 2;
                } else {
                    length = text.length() - 1;
                }
            } else {
                length = text.length();
            }
        }

        public char charAt(int index) {
            return text.charAt(index);
        }

        public int length() {
            return length;
        }

        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }
    }

    /**
     * A one-char sequence whose char is set from outside, so getPreTerm can test every candidate
     * char with a single reused object; charAt and subSequence ignore their indices.
     */
    private static class AllCharSeq implements CharSequence {

        private char ch;

        /**
         * @see CharSequence#charAt(int)
         */

       
        public char charAt(int index) {
            return ch;
        }

        /**
         * @see CharSequence#length()
         */

       
        public int length() {
            return 1;
        }

        /**
         * @see CharSequence#subSequence(int, int)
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
     * Delimiters for the tokenizer in containsNonOptional.
     */
    public static final String OPTIONAL_MARKERS = OPTIONAL_CHAR + ZERO_OR_MORE_CHARS;

    public static final String MULTIPLE_TIMES_START_CHAR = "{";

    public static final String MULTIPLE_TIMES_END_CHAR = "}";

    /**
     * Chars at which getPrePattern stops copying the literal prefix.
     */
    public static final String OPTIONALS = OPTIONAL_MARKERS + SINGLE_CHAR + CHAR_CLASS_START_CHAR;

	/**
	 * Creates a new ExtSpanWildCardQuery.
	 * 
	 * @param field
	 *            name of field to query
	 * @param wildCardPattern
	 *            wild card string Special characters: . - one
	 *            character # - optional character * - zero or more
     *            characters [ xyz] - char class (See
     *            character class doc)
	 */
	public ExtSpanWildcardQuery(String field, String wildCardPattern,
			String... excludedSuffixes) {
        // Position of the first unescaped '.', '#' or '*', or the pattern length when there is
        // none; the seek term never takes text from at or after it.
        int wcIndex = Math.min(posFirstIndexofUnescaped(wildCardPattern, SINGLE_CHAR), Math
                .min(posFirstIndexofUnescaped(wildCardPattern, OPTIONAL_CHAR), posFirstIndexofUnescaped(
                    wildCardPattern, ZERO_OR_MORE_CHARS)));

        // First unescaped '[' or '{', where a repeated unit interrupts the plain text.
        int preIndex = nextPreStringIndex(wildCardPattern, 0);

		this.excludedSuffixes = excludedSuffixes;
        pattern = Pattern.compile(getRegExPattern(wildCardPattern, wildCardPattern.length()));
        String termText = getPreTerm(wildCardPattern, 0, wcIndex, preIndex);
        String prePatternText = getPrePattern(wildCardPattern);
        preTerm = new Term(field, TextUtils.slashUnescape(termText).toString());
        prePattern = Pattern.compile(prePatternText);

	}

    private static int nextPreStringIndex(String str, int start) {
        return Math.min(posFirstIndexofUnescaped(str, start, CHAR_CLASS_START_CHAR),
                posFirstIndexofUnescaped(str, start, MULTIPLE_TIMES_START_CHAR));
    }

    private boolean hasNumPart(String wildCardPattern, int endIndex) {
        return endIndex + 1 < wildCardPattern.length()
                && wildCardPattern.charAt(endIndex + 1) == MULTIPLE_TIMES_START_CHAR.charAt(0);
    }

    /**
     * Minimum repetitions of the unit ending at endIndex: 1 without a following '{', else the
     * digits right after '{'. For example, '[ab]{3,5}' with endIndex at ']' gives 3, and '{,4}'
     * gives 0.
     */
    private int getMinNumCharClassTimes(String wildCardPattern, int endIndex) {
        int result = 1;
        if (hasNumPart(wildCardPattern, endIndex)) {
            result = 0;
            int i = endIndex + 2;
            while (Character.isDigit(wildCardPattern.charAt(i))) {
                result = 10 * result + wildCardPattern.charAt(i) - '0';
                i += 1;
            }
        }
        return result;
    }

    /**
     * Exact when there is no count, or when no comma appears before '}': '{3}' is exact and
     * '{3,5}' is not.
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
     * Index just past the '}' when the unit has a count, else just past endIndex; getPreTerm
     * resumes there.
     */
    private int getNextStartIndex(String wildCardPattern, int endIndex) {
        if (hasNumPart(wildCardPattern, endIndex)) {
            return getEndNumPartIndex(wildCardPattern, endIndex) + 1;
        }
        return endIndex + 1;
    }

    /**
     * Builds the seek text from startIndex. First come the plain chars up to the first unit or
     * wildcard, then the unit's smallest matching char repeated its minimum count, then recursion
     * on the rest while the count is exact. For 'ab{2}', preIndex moves back to 'b', termText is
     * 'a', and the unit regex 'b' adds 'bb', giving 'abb'. For '[ab]c*', the class adds 'a' and
     * recursion adds 'c', giving 'ac'.
     */
    private String getPreTerm(String wildCardPattern, int startIndex, int wcIndex, int preIndex) {
        int numTimes;
        int endIndex;
        if (preIndex == wildCardPattern.length()) {
            endIndex = wildCardPattern.length();
        } else if (wildCardPattern.charAt(preIndex) == CHAR_CLASS_START_CHAR.charAt(0)) {
            endIndex = posFirstIndexofUnescaped(wildCardPattern, preIndex, CHAR_CLASS_END_CHAR);
            int openIndex = preIndex;
            while ((openIndex = posFirstIndexofUnescaped(wildCardPattern, openIndex + 1, CHAR_CLASS_START_CHAR)) < endIndex) {
                endIndex = posFirstIndexofUnescaped(wildCardPattern, endIndex + 1, CHAR_CLASS_END_CHAR);
            }
        } else {
            // A '{' repeats the single char before it, or the two chars of an escape, so the unit
            // starts there and endIndex marks its last char.
            preIndex -= 1;
            endIndex = preIndex;
            if (preIndex > 0 && wildCardPattern.charAt(preIndex - 1) == '\\') {
                preIndex -= 1;
            }
        }

        String termText = wildCardPattern.substring(startIndex, Math.min(preIndex, wcIndex));

        // A unit at or beyond the first wildcard adds nothing.
        if (endIndex < wcIndex) {
            numTimes = getMinNumCharClassTimes(wildCardPattern, endIndex);
        } else {
            numTimes = 0;
        }
        if (numTimes > 0) {
            Pattern termPattern = Pattern.compile(getRegExPattern(wildCardPattern, preIndex, endIndex + 1));
            AllCharSeq seq = new AllCharSeq();
            // The scan is ascending and stops at the first hit, so the lowest char value the unit
            // admits is used.
            for (int i = 0; i <= Character.MAX_CODE_POINT; i++) {
                seq.ch = (char) i;
                if (termPattern.matcher(seq).matches()) {
                    String charStr = Character.toString((char) i);
                    for (int j = 0; j < numTimes; j++) {
                        termText += charStr;
                    }
                    break;
                }
            }
        }
        // After a range such as '{2,5}' the unit's length is unknown, so nothing that follows it
        // is appended.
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
     * Builds the lookingAt regex. Literal chars, escapes and '{..}' counts are copied up to the
     * first unescaped '#', '*', '.' or '['. That char's regex form is appended unless its minimum
     * count is zero, and copying stops. For example, 'ab{2}c*' gives 'ab{2}c.*'. The casts need a
     * String argument, which the constructor passes.
     */
    private String getPrePattern(CharSequence wildCardPattern) {
        StringBuilder prePatternBuf = new StringBuilder();
        int nextIndex = 0;
        needToContinue: for (int curIndex = 0; curIndex < wildCardPattern.length(); curIndex++) {
            char curChar = wildCardPattern.charAt(curIndex);
            CharSequence curCharAsSequence = wildCardPattern.subSequence(curIndex, curIndex + 1);

            // The backslash was copied on the previous step as a plain char, so an escaped
            // wildcard stays literal in the regex.
            if (isEscaped(wildCardPattern, curIndex)) {
                prePatternBuf.append(wildCardPattern.charAt(curIndex));
                continue;
            } 

            if( OPTIONALS.contains(curCharAsSequence)) {
                // For '#' characters and also '[', behave  as though the appearance of OPTIONAL_CHAR 
                // implies the end of a prefix
                CharSequence needToAppend = "";
                   
                if (curChar == '[') {
                    // Here the class ends at the first unescaped ']', without the nesting
                    // getPreTerm follows.
                    nextIndex = posFirstIndexofUnescaped((String) wildCardPattern, curIndex,
                            CHAR_CLASS_END_CHAR);
                    needToAppend = wildCardPattern.subSequence(curIndex, nextIndex + 1);
                    curIndex = nextIndex;
                } else if (curChar == '*') {
                    needToAppend = ".*";
                } else if (curChar == '#') {
                    needToAppend = ".?";
                } else if (curChar == '.') {
                    needToAppend = ".";
                }

                int minNumCharClassTimes = getMinNumCharClassTimes((String) wildCardPattern, curIndex);
                if (minNumCharClassTimes == 0) {
                    break needToContinue;
                } else {
                    prePatternBuf.append(needToAppend);
                }
                break needToContinue;
            } else if( MULTIPLE_TIMES_START_CHAR.contains(curCharAsSequence))	{
                // copy the repetition count up to and including the closing brace
                nextIndex = posFirstIndexofUnescaped((String) wildCardPattern, curIndex, MULTIPLE_TIMES_END_CHAR);
                prePatternBuf.append(wildCardPattern.subSequence(curIndex, nextIndex+1)) ;
                curIndex = nextIndex;
            } 
          
            else {
                prePatternBuf.append(curChar);
            }
        }

        // With no literal prefix, '.?' lets lookingAt succeed on every term, so only a field
        // change ends the scan.
        if (prePatternBuf.toString().trim().equals("")) {
            return ".?";
        } else {
            return prePatternBuf.toString();
        }
    }

	/**
	 * Counts the run of backslashes directly before the char, and an odd count means escaped: two
	 * backslashes before '*' leave it unescaped, and three escape it.
	 */
	private boolean isEscaped(CharSequence userQueryCharArr, int curCharIndex) {
		if (curCharIndex == 0) {
			return false;
		}

		int escapeCharCounter = 0;
		for (int i = curCharIndex - 1; i >= 0; i--) {
			if (userQueryCharArr.charAt(i) == '\\') {
				escapeCharCounter++;
			} else {
				if ((escapeCharCounter % 2 == 0)) {
					return false;
				} else {
					return true;
				}
			}
		}

		if (escapeCharCounter % 2 == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True for any unescaped '.', '#', '*' or '[', or for an unescaped '{' when the string does
	 * not start with '{'.
	 */
	public static boolean containsWildcard(String str) {
		return containsUnescaped(str, SINGLE_CHAR)
				|| containsUnescaped(str, OPTIONAL_CHAR)
				|| containsUnescaped(str, ZERO_OR_MORE_CHARS)
                || containsUnescaped(str, CHAR_CLASS_START_CHAR)
                || (str.charAt(0) != MULTIPLE_TIMES_START_CHAR.charAt(0) && 
                     containsUnescaped(str, MULTIPLE_TIMES_START_CHAR));
	}

	private static boolean containsUnescaped(String str, String match) {
		return firstIndexOfUnescaped(str, match) >= 0;
	}

	private static int posFirstIndexofUnescaped(String str, String match) {
		return posFirstIndexofUnescaped(str, 0, match);
	}

	/**
	 * Maps "not found" to str.length(), so callers can take the Math.min of several searches.
	 */
	private static int posFirstIndexofUnescaped(String str, int start,
			String match) {
		int result = firstIndexOfUnescaped(str, start, match);
		if (result < start) {
			result = str.length();
		}
		return result;
	}

	private static int firstIndexOfUnescaped(String str, String match) {
		return firstIndexOfUnescaped(str, 0, match);
	}

	/**
	 * Skips hits preceded by a backslash and returns -1 when none remain; a hit at index 0 is
	 * accepted.
	 */
	private static int firstIndexOfUnescaped(String str, int start,
			String match) {
		int index = start - 1;
		while (((index = str.indexOf(match, index + 1)) != -1)
				&& (index != 0)
				&& (str.charAt(index - 1) == '\\')) {

		}
		return index;
	}

	/**
	 * True when the string holds a backslash or any char other than '#' and '*'; '#*' and the
	 * empty string give false.
	 */
	public static boolean containsNonOptional(String str) {
		if (str.indexOf("\\") >= 0)
			return true;
		StringTokenizer sTok = new StringTokenizer(str, OPTIONAL_MARKERS);
		return sTok.hasMoreTokens();
	}

	private static String getRegExPattern(String wildCardPattern, int length) {
        return getRegExPattern(wildCardPattern, 0, length);
	}

    /**
     * Converts wildcard text in [start, end) to a Java regex: '#' becomes '.?' and '*' becomes
     * '.*', while '.', '[' and '{' keep their regex meaning. An escaped letter or digit overwrites
     * its backslash, so it is a plain char rather than a class such as \d. Other escaped chars
     * keep the backslash, so a\*b# becomes a\*b.?.
     */
    private static String getRegExPattern(String wildCardPattern, int start, int end) {
        StringBuilder newPattern = new StringBuilder();
        boolean escaped = false;
        for (int i = start; i < end; i++) {
            char ch = wildCardPattern.charAt(i);
			if (escaped) {
                if (Character.isLetterOrDigit(ch)) {
					newPattern.setCharAt(newPattern.length() - 1, ch);
				} else {
					newPattern.append(ch);
				}
				escaped = false;
			} else {
				if (ch == '\\') {
					newPattern.append(ch);
					escaped = true;
				} else {
					if ((OPTIONAL_CHAR.charAt(0) == ch)
							|| (ZERO_OR_MORE_CHARS.charAt(0) == ch)) {
						newPattern.append('.');
						if (OPTIONAL_CHAR.charAt(0) == ch) {
							ch = '?';
						}
					}
					newPattern.append(ch);
				}
			}
		}
		return newPattern.toString();
	}

	@Override
	public ExtSpans getExtSpans(IndexReader reader) throws IOException {
        String field = preTerm.field();

		ArrayList<ExtSpanQuery> termQueries = new ArrayList<ExtSpanQuery>();

		NGramCharSeq charSeq = new NGramCharSeq();

		// The enumeration starts at the first term not below preTerm, and the do-while checks that
		// term before calling next().
		TermEnum termEnum = reader.terms(preTerm);
		try {
			do {
				Term term = termEnum.term();
				// Field names are compared by identity, relying on Lucene interning Term field
				// names.
				if ((term == null) || (term.field() != field)) {
					break;
				}
				String termText = term.text();
                // Terms come in sorted order, and the first whose start fails prePattern ends the
                // scan rather than being skipped.
                if (!prePattern.matcher(termText).lookingAt()) {
                    break;
                }
                charSeq.set(termText);

				// N-gram terms skip the suffix filter and are matched on their shortened text.
				if (!charSeq.isNGram) {
					skip: {
						for (String suffix : excludedSuffixes) {
							if (termText.endsWith(suffix)) {
								break skip;
							}
						}
						if (pattern.matcher(charSeq).matches()) {
							termQueries.add(new ExtSpanTermQuery(term));
						}
					}
				} else {
					if (pattern.matcher(charSeq).matches()) {
						termQueries.add(new ExtSpanTermQuery(term));
					}
				}
			} while (termEnum.next());
		} finally {
			termEnum.close();
		}

		ExtSpanQuery[] clauses = termQueries
				.toArray(new ExtSpanQuery[termQueries.size()]);
		ExtSpanOrQuery orQuery = new ExtSpanOrQuery(clauses);
		// The OR query is optimized before its spans are built, and the spans are wrapped together
		// with this query.
		ExtSpans delegateSpans = orQuery.optimize(false).getExtSpans(reader);
		DelegatedExtSpans result = new DelegatedExtSpans(delegateSpans, this);
		return result;
	}

	/*
	 * @see
	 * org.apache.lucene.search.spans.extended.ExtSpanQuery#includedClause(int)
	 */

	@Override
	public ExtSpanQuery includedClause(int i) {
		// Reports no clauses, because the term queries are built per reader inside getExtSpans.
		return null;
	}

	/*
	 * @see
	 * org.apache.lucene.search.spans.extended.ExtSpanQuery#numIncludedClauses()
	 */

	@Override
	public int numIncludedClauses() {
		return 0;
	}

	@Override
	public String getField() {
		return preTerm.field();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection getTerms() {
		// Returns only the seek term, not the terms the pattern matches in an index.
		HashSet<Term> result = new HashSet<Term>();
		result.add(preTerm);
		return result;
	}

	@Override
	public String toString(String field) {
		StringBuilder result = new StringBuilder();
		result.append("extSpanWildCard(");
		result.append(preTerm.field()).append(',');
		result.append(pattern.pattern());
		if (excludedSuffixes != null) {
			for (String suffix : excludedSuffixes) {
				result.append(',').append(suffix);
			}
		}
		result.append(')');
		return result.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ExtSpanWildcardQuery)) {
			return false;
		}
		ExtSpanWildcardQuery w = (ExtSpanWildcardQuery) o;
		return w.preTerm.equals(preTerm) && w.pattern.equals(pattern)
				&& Arrays.deepEquals(w.excludedSuffixes, excludedSuffixes);
	}

	@Override
	public int hashCode() {
		int result = preTerm.hashCode();
		// Rotates the running hash between XORs so the three parts fall on different bit
		// positions.
		result ^= (result >>> 12) | (result << 20);
		result ^= pattern.hashCode();
		result ^= (result >>> 13) | (result << 19);
		result ^= Arrays.hashCode(excludedSuffixes);
		return result;
	}

	/*
	 * @see
	 * org.apache.lucene.search.spans.extended.ExtSpanQuery#optimize(boolean)
	 */

	@Override
	public ExtSpanQuery optimize(boolean recurseToClauses) {
		return this;
	}
}
