package com.ibm.team.integration.lqe.lib.dataset.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.core.WhitespaceTokenizer;
import org.apache.lucene.analysis.util.CharTokenizer;
import org.apache.lucene.util.Version;

/**
 * A tokenizer that divides text at whitespace and underscores.
 * Adjacent sequences of other characters form tokens.
 */
public final class LQEWhitespaceTokenizer extends CharTokenizer {
	WhitespaceTokenizer whitespaceTokenizer;

    /**
     * Construct a new tokenizer.
     * 
     * @param matchVersion
     *            Lucene version to match
     * @param in
     *            the input to split up into tokens
     */
    public LQEWhitespaceTokenizer(Version matchVersion, Reader in) {
        super(matchVersion, in);
    }

    /**
     * Collects only characters which do not satisfy
     * {@link Character#isWhitespace(int)} and are not an underscore.
     */
    @Override
    protected boolean isTokenChar(int c) {
        // Underscores split tokens, so "foo_bar" yields "foo" and "bar". Supplementary characters
        // arrive as whole code points.
        return !Character.isWhitespace(c) && c != '_';
    }
}
