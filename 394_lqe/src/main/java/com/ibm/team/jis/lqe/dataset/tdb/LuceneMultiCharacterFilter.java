/*
 * Rewrites the text of each token from the wrapped stream, expanding single characters such as
 * ligatures into their multi-letter spellings, and can build a second spelling with German umlauts
 * written as two letters. The queryMode flags decide the result: with Q_QUERY umlauts are left as
 * they are, with Q_QUERY_EXPAND_UMLAUT the umlaut spelling replaces the token, and otherwise the
 * token is returned first and its umlaut spelling follows as an extra token on the next call. The
 * extra token is held between calls in pendingTermBuffer and pendingLength.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import java.io.IOException;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Token filter that expands ligatures and similar characters to multiple
 * characters and, depending on the query mode, emits an additional token
 * with umlauts written as two characters.
 */

public class LuceneMultiCharacterFilter extends TokenFilter {
    /**
     * Bit flags combined into queryMode; next() tests only Q_QUERY and Q_QUERY_EXPAND_UMLAUT, so
     * Q_INDEXING acts like any mode without those two bits.
     */
    public static final int Q_INDEXING = 1;
    public static final int Q_QUERY = 2;
    public static final int Q_QUERY_EXPAND_UMLAUT = 4;


    /**
     * Set once any umlaut is seen and never reset by this filter, so it tells whether any token
     * read so far contained one.
     */
    public boolean hasUmlaut = false;
    private int queryMode;
    /**
     * A pendingLength of -1 means no extra token is waiting; otherwise the first pendingLength
     * chars of pendingTermBuffer hold it. The array is reused across calls and only ever grown.
     */
    private char[] pendingTermBuffer;
    private int pendingLength = -1;


    /**
     * Creates a new filter on the given token stream.
     * @param input the token stream to filter
     * @param queryMode combination of the Q_* flags
     */
    protected LuceneMultiCharacterFilter(TokenStream input, int queryMode) {
        super(input);
        this.queryMode = queryMode;
    }


    private String  multiCharacter(char c) {
        switch (c) {
            case '\u00DF': return "ss";
            case '\u00e6': return "ae";
            case '\u0133': return "ij";
            case '\u0153': return "oe";
            case '\u20A7': return "pts";
            case '\u2116': return "no";
            case '\u2122': return "tm";
            case '\uFB01': return "fi";
            case '\uFB02': return "fl";

        }
        return null;
    }

    public Token next(Token reusableToken) throws IOException {
        reusableToken.clear();
        // An umlaut spelling built on the previous call is emitted before reading more input, so
        // it directly follows the token it came from.
        if (pendingLength != -1) {
            reusableToken.setTermBuffer(pendingTermBuffer, 0, pendingLength);
            pendingLength = -1;
            return reusableToken;
        }
        Token token = input.next(reusableToken);
        if (token == null) return null;
        char[] buffer = token.termBuffer();
        int bufferLength = token.termLength();
        // Write position in pendingTermBuffer: it grows by one per input character plus the extra
        // letters of each expansion written into that buffer.
        int pendingWrite = 0;


        for (int i = 0; i < bufferLength; i++) {
            char c = buffer[i];
            String repl = umlautAsDoubleCharacter(c);
            if (repl != null) {
                hasUmlaut = true;
                // In query mode the umlaut is only recorded in hasUmlaut and the text is left
                // unchanged.
                if ((this.queryMode & Q_QUERY) != 0) {
                    // don't convert umlauts
                } else {
                    // build a pending token with umlauts written as two characters
                    int len = repl.length();
                    // The first umlaut copies the whole token into the pending buffer, sized for
                    // one expansion; later umlauts grow it on demand to twice its size plus the
                    // replacement length.
                    if (pendingLength == -1) {
                        pendingLength = bufferLength;
                        if (pendingTermBuffer == null || pendingTermBuffer.length < bufferLength + len - 1) {
                            pendingTermBuffer = new char[bufferLength + len - 1];
                        }
                        System.arraycopy(buffer, 0, pendingTermBuffer, 0, pendingLength);
                    } else {
                        int l = pendingTermBuffer.length;
                        if (l < pendingLength + len - 1) {
                            char[] tmp = pendingTermBuffer;
                            pendingTermBuffer = new char[l * 2 + len];
                            System.arraycopy(tmp, 0, pendingTermBuffer, 0, l);
                        }
                    }
                    // Shifts the rest of the word right by len - 1 and writes the replacement over
                    // the umlaut. Example: for "müde" the shift gives "müdde", writing "ue" at 1
                    // gives "muede", and pendingLength goes from 4 to 5.
                    System.arraycopy(pendingTermBuffer, pendingWrite + 1, pendingTermBuffer, pendingWrite + len, pendingLength - pendingWrite - 1);
                    repl.getChars(0, len, pendingTermBuffer, pendingWrite);
                    pendingLength += len - 1;
                    pendingWrite += len - 1;


                }
            }
            // Ligatures and similar characters are also expanded in a pending umlaut spelling that
            // already exists, so that spelling gets them too.
            repl = multiCharacter(c);
            if (repl != null) {
                int len = repl.length();
                if (pendingLength != -1) {
                    int l = pendingTermBuffer.length;
                    if (l < pendingLength + len - 1) {
                        char[] tmp = pendingTermBuffer;
                        pendingTermBuffer = new char[l * 2 + len];
                        System.arraycopy(tmp, 0, pendingTermBuffer, 0, l);
                    }

                    System.arraycopy(pendingTermBuffer, pendingWrite + 1, pendingTermBuffer, pendingWrite + len, pendingLength - pendingWrite - 1);
                    repl.getChars(0, len, pendingTermBuffer, pendingWrite);
                    pendingLength += len - 1;
                    pendingWrite += len - 1;


                }
                // With Q_QUERY_EXPAND_UMLAUT the token's own buffer is not expanded; such
                // characters are expanded only in a pending umlaut spelling that already exists.
                if ((this.queryMode & Q_QUERY_EXPAND_UMLAUT) != 0) {
                } else {
                    // Expanded in place, moving to a new, larger local array when the token's
                    // buffer is too short; i then skips the inserted letters. Example: "ßt"
                    // becomes "sst" with bufferLength 3, and the loop continues at 't'.
                    int l = buffer.length;
                    if (l < bufferLength + len - 1) {
                        char[] tmp = buffer;
                        buffer = new char[l * 2 + len];
                        System.arraycopy(tmp, 0, buffer, 0, l);
                    }
                    System.arraycopy(buffer, i + 1, buffer, i + len, bufferLength - i - 1);
                    repl.getChars(0, len, buffer, i);
                    bufferLength += len - 1;
                    i += len - 1;
                }
            }
            pendingWrite++;
        }


        // In umlaut-expansion mode the pending spelling becomes the returned token and is cleared,
        // so no extra token follows on the next call.
        if (pendingLength != -1 && (this.queryMode & Q_QUERY_EXPAND_UMLAUT) != 0) {
            bufferLength = pendingLength;
            pendingLength = -1;
            buffer = pendingTermBuffer;
        }


        // Every replacement is longer than the character it replaces, so a changed length is how
        // changed text shows here; the text is then taken from the local buffer, which may be a
        // grown array or the pending buffer.
        if (token.termLength() != bufferLength)
            token.setTermBuffer(buffer, 0, bufferLength);
        return token;
    }

    /**
     * Maps the six German umlauts, keeping a capital as the first letter of the two-letter form.
     */
    private String umlautAsDoubleCharacter(char c) {
        switch (c) {
            case '\u00e4': return "ae";
            case '\u00c4': return "Ae";
            case '\u00f6': return "oe";
            case '\u00d6': return "Oe";
            case '\u00fc': return "ue";
            case '\u00dc': return "Ue";

        }
        return null;
    }


}
