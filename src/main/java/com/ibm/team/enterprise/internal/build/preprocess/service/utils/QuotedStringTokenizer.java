/*
 * Splits a command-line style string into tokens at spaces, tabs, newlines, carriage returns and
 * form feeds. Whitespace inside a double-quoted section is kept as part of the token. A backslash
 * directly before a double quote is dropped, and that quote is kept as a literal character. Quote
 * state lives in one static flag that each getTokens call resets. For example, a "b c" d\"e gives
 * the three tokens a, b c and d"e.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import java.util.ArrayList;
import java.util.List;

public class QuotedStringTokenizer
{

    private static final String DOUBLE_QUOTE_CHARACTER = "\"";
    private static final String BACK_SLASH_CHARACTER = "\\";
    private static boolean withinQuotes;

    static
    {
        new QuotedStringTokenizer();
    }

    private QuotedStringTokenizer()
    {
    }

    public static String[] getTokens(String string)
    {
        ValidationHelper.validateNotNull("string", string);

        List<String> tokens = new ArrayList<String>();

        char[] chars = new char[string.length()];
        string.getChars(0, string.length(), chars, 0);

        StringBuffer token = new StringBuffer();

        // The flag is static, so without this reset an unclosed quote from an earlier call would
        // carry into this one.
        withinQuotes = false;
        for (int i = 0; i < chars.length; i++)
        {
            // Whitespace is tested first. Outside quotes it ends the current token only if the
            // token is non-empty, so runs of separators never produce empty tokens.
            if (isWhitespaceCharacter(chars[i]))
            {
                if (withinQuotes)
                {
                    token.append(chars[i]);
                }
                else if (token.length() > 0)
                {
                    tokens.add(token.toString());
                    token = new StringBuffer();
                }
            }
            else if (isQuotePreceededByBackslash(chars, i))
            {
                // include escaped quotation marks
                token.append(chars[i]);
            }
            else if (isBackslashFollowedByQuote(chars, i))
            {
                // don't include backslashes in result tokens
            }
            else if (isQuoteCharacter(chars[i]))
            {
                if (withinQuotes)
                {
                    withinQuotes = false;
                    // An empty quoted pair "" yields no token, because only non-empty buffers are
                    // added.
                    if (token.length() > 0)
                    {
                        tokens.add(token.toString());
                        token = new StringBuffer();
                    }
                }
                else
                {
                    // Opening a quote does not flush the current token. So ab"c d" yields the
                    // single token abc d.
                    withinQuotes = true;
                }
            }
            else
            {
                token.append(chars[i]);
            }
        }

        // Flushes the last token, including an unterminated quoted section. For example, x "y z
        // yields x and y z.
        if (token.length() > 0)
        {
            tokens.add(token.toString());
        }

        return tokens.toArray(new String[tokens.size()]);
    }

    /**
     * A quote counts as escaped only when the character before it is a backslash. This check runs
     * before the plain quote check, so an escaped quote never toggles the quote state.
     */
    private static boolean isQuotePreceededByBackslash(char[] characters, int index)
    {
        if (index > 0 && isQuoteCharacter(characters[index]))
        {
            return isBackslashCharacter(characters[index - 1]);
        }

        return false;
    }

    private static boolean isBackslashFollowedByQuote(char[] characters, int index)
    {
        // The bounds check means a trailing backslash, or one not followed by a quote, stays in
        // the token as an ordinary character.
        if (characters.length > index + 1 && isBackslashCharacter(characters[index]))
        {
            return isQuoteCharacter(characters[index + 1]);
        }

        return false;
    }

    private static boolean isQuoteCharacter(char character)
    {
        String string = new String(new char[] { character });

        return string.equals(DOUBLE_QUOTE_CHARACTER);
    }

    private static boolean isBackslashCharacter(char character)
    {
        String string = new String(new char[] { character });

        return string.equals(BACK_SLASH_CHARACTER);
    }

    /**
     * Only these five characters act as separators. Any other whitespace character stays inside
     * tokens.
     */
    private static boolean isWhitespaceCharacter(char character)
    {
        if (character == ' ')
        {
            return true;
        }

        if (character == '\t')
        {
            return true;
        }

        if (character == '\n')
        {
            return true;
        }

        if (character == '\r')
        {
            return true;
        }

        if (character == '\f')
        {
            return true;
        }

        return false;
    }

}
