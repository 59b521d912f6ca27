package com.ibm.team.jis.lqe.dataset.tdb;

import java.io.Reader;

import org.apache.lucene.analysis.WhitespaceTokenizer;

/**
 * Whitespace tokenizer that lower-cases its tokens.
 */
public class LowerCaseTokenizer extends WhitespaceTokenizer {
    public LowerCaseTokenizer(Reader in) {
        super(in);
    }

    /**
     * Lower-cases each character.
     */
    protected char normalize(char c) {
        // Only case changes here. Token boundaries still come from the whitespace rule of the
        // parent.
        return Character.toLowerCase(c);
    }
}
