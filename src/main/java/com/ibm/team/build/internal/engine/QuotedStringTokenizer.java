package com.ibm.team.build.internal.engine;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to properly tokenize strings taking into account double quote
 * characters ("). This class should be used instead of StringTokenizer when the
 * former may occur.
 * <p>
 * For example the following line:
 * 
 * <pre>
 * 	echo &quot;hello world&quot;
 * </pre>
 * 
 * is broken into the tokens [echo], and [hello world] by this utility functions
 * but a simple StringTokenizer breaks the line above into three tokens.
 * 
 */
public class QuotedStringTokenizer {

    /**
     * Holds the open-quote state from one character to the next; getTokens resets it on entry.
     */
    private static boolean withinQuotes;

    static {
        new QuotedStringTokenizer();
    }

    private QuotedStringTokenizer() {
    }

    /**
     * Return the tokens in the given string using quotes as delimiters for
     * characters. Quoted delimiters are not interpreted.
     * 
     * @param string
     *            the string of characters to tokenize
     * @return the array of strings
     */
    public static String[] getTokens(String string) {
        ValidationHelper.validateNotNull("string", string); //$NON-NLS-1$
        List<String> tokens = new ArrayList<String>();
        char[] chars = new char[string.length()];
        string.getChars(0, string.length(), chars, 0);
        StringBuffer token = new StringBuffer();
        // Resetting here stops an unclosed quote from an earlier call leaking into this one.
        withinQuotes = false;
        // A backslash directly before a quote is dropped, and that quote is kept literally without
        // toggling quoting, so a\"b gives [a"b].
        for (int i = 0; i < chars.length; i++) {

            // Outside quotes, a run of whitespace only ends a token and never produces empty
            // tokens.
            if (isWhitespaceCharacter(chars[i])) {
                if (withinQuotes) {
                    // include this character as part of a quoted path
                    token.append(chars[i]);
                } else if (token.length() > 0) {
                    tokens.add(token.toString());
                    token = new StringBuffer();
                }
            } else {
                // non-whitespace
                if (isQuotePreceededByBackslash(chars, i)) {
                    // include this character as part of the token
                    // for the escaped quote
                    token.append(chars[i]);
                } else if (isBackslashFollowedByQuote(chars, i)) {
                    // ignore this character, it will be included with
                    // the next escaped quote iteration
                } else {
                    // non-whitespace and not before or after an escaped quote
                    if (isQuoteCharacter(chars[i])) {
                        // A closing quote ends the token even without following whitespace, so
                        // "ab"cd gives [ab] and [cd]. An empty pair "" produces no token.
                        if (withinQuotes) {
                            withinQuotes = false;
                            // output this token because it ended with a quote
                            if (token.length() > 0) {
                                tokens.add(token.toString());
                                token = new StringBuffer();
                            }
                        } else {
                            withinQuotes = true;
                        }
                    } else {
                        // non-whitespace and not quote character, include as
                        // part of
                        // possible token
                        token.append(chars[i]);
                    }
                }
            }
        }
        // With an unclosed quote, the rest of the input stays in the last token, spaces included,
        // so "a b gives [a b]. An empty string gives an empty array.
        if (token.length() > 0) {
            tokens.add(token.toString());
        }
        return tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Determine if the given index is a quotation and the previous character is
     * also a bacslash character.
     * 
     * @param array
     *            the array of characters to process
     * @param index
     *            the index of the character to be examined.
     * @return true if so; otherwise false.
     */
    private static boolean isQuotePreceededByBackslash(char[] array, int index) {
        // Index 0 has no preceding character, so a leading quote always acts as a delimiter.
        if (index > 0) {
            if (isQuoteCharacter(array[index])) {
                return isBackslashCharacter(array[index - 1]);
            }
        }
        return false;
    }

    /**
     * Determine if the given index is a backslash followed by a quote character
     * 
     * @param characters
     *            the array of characters
     * @param index
     *            the index of the character to be examined.
     * @return true if so; otherwise false.
     */
    private static boolean isBackslashFollowedByQuote(char[] characters, int index) {
        // A trailing backslash has no next character and is kept as a literal.
        if (characters.length > index + 1) {
            if (isBackslashCharacter(characters[index])) {
                return isQuoteCharacter(characters[index + 1]);
            }
        }
        return false;
    }

    /**
     * Return true if the given character is a quote.
     * 
     * @param character
     *            the character to test.
     * @return true if so; otherwise false.
     */
    private static boolean isQuoteCharacter(char character) {
        // This matches only when the message string is exactly this one character.
        String string = new String(new char[] { character });
        return string.equals(Messages.QuotedStringTokenizer_DOUBLE_QUOTE_CHARACTER);
    }

    /**
     * Return true if the given character is a backslash character.
     * 
     * @param character
     *            the character to test
     * @return true if so; otherwise false.
     */
    private static boolean isBackslashCharacter(char character) {
        String string = new String(new char[] { character });
        return string.equals(Messages.QuotedStringTokenizer_BACK_SLASH_CHARACTER);
    }

    /**
     * Return true if the given character is a whitespace character.
     * 
     * @param character
     *            the character to test
     * @return true if so; otherwise false.
     */
    private static boolean isWhitespaceCharacter(char character) {
        // Only space, tab, line feed, carriage return and form feed separate tokens; other Unicode
        // whitespace stays inside tokens.
        if (character == 0x00000020) {
            return true;
        } else if (character == '\t') {
            return true;
        } else if (character == '\n') {
            return true;
        } else if (character == '\r') {
            return true;
        } else if (character == '\f') {
            return true;
        }
        return false;
    }

}
