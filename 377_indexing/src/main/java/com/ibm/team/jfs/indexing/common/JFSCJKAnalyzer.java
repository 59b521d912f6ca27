package com.ibm.team.jfs.indexing.common;

import java.io.IOException;
import java.io.Reader;
import java.util.Set;

import org.apache.lucene.analysis.LowerCaseFilter;
import org.apache.lucene.analysis.ReusableAnalyzerBase;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.cjk.CJKBigramFilter;
import org.apache.lucene.analysis.cjk.CJKWidthFilter;
import org.apache.lucene.analysis.standard.StandardTokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.lucene.util.Version;

/**
 * An analyzer that is able to use CJK words for lucene and coexist with the
 * Stemming word for other languages in the jfs scenario. It builds CJK
 * bi-grams and additionally generates uni-grams for the bi-gram tokens.
 */
public class JFSCJKAnalyzer extends ReusableAnalyzerBase {

    /**
     * Preference key for checking whether cjk analyzer is activated.
     */
    public static final String CFG_ACTIVATE_CJK_ANALYZER = "lucene.cjk.analyzer.enabled"; //$NON-NLS-1$

    protected final Version matchVersion;
    /**
     * May be null or empty, in which case no stop filter is added.
     */
    protected final Set<String> stopWords;

    /**
     * This class is enhanced to generate the uni-gram for bi-gram CJK token
     */
    private static class GenerateUnigramForCJKBigramFilter extends TokenFilter {
        private final CharTermAttribute termAtt;
        private final OffsetAttribute offsetAtt;
        private final TypeAttribute typeAttr;
        /**
         * Private copy of the pending token. Null means the next call pulls a new token from
         * input.
         */
        private char[] curTermBuffer;
        private int curTermLength;
        /**
         * Progress through one bigram: FIRST_CHAR emits the first unigram, MAIN emits the bigram,
         * and LAST_CHAR emits the last unigram.
         */
        private enum CJKLocation {FIRST_CHAR, MAIN, LAST_CHAR};
        private CJKLocation cjkLoc;
        private int tokStart;
        private int tokEnd;
        /**
         * End offset of the last emitted token. Starting at -1 means the very first unigram is
         * always emitted.
         */
        private int lastOffset = -1;

        private GenerateUnigramForCJKBigramFilter(TokenStream in) {
            super(in);
            termAtt = addAttribute(CharTermAttribute.class);
            offsetAtt = addAttribute(OffsetAttribute.class);
            typeAttr = addAttribute(TypeAttribute.class);
        }

        @Override
        public boolean incrementToken() throws IOException {
            while (true) {
                if (curTermBuffer == null) {
                    // Pop new token
                    if (!input.incrementToken())
                        return false;
                    // Cloned because clearAttributes() and copyBuffer() overwrite the shared term
                    // buffer between emissions.
                    curTermBuffer = termAtt.buffer().clone();
                    curTermLength = termAtt.length();
                    cjkLoc = CJKLocation.FIRST_CHAR;
                    tokStart = offsetAtt.startOffset();
                    tokEnd = offsetAtt.endOffset();
                }
                // clearAttributes() also resets the type and position increment to their defaults,
                // so only the term and offsets carry over.
                if (!isCJKBigramToken() && cjkLoc == CJKLocation.FIRST_CHAR) {
                    // Not a bi-gram token: return it unchanged.
                    clearAttributes();
                    termAtt.copyBuffer(curTermBuffer, 0, curTermLength);
                    offsetAtt.setOffset(tokStart, tokEnd);
                    lastOffset = tokEnd;
                    curTermBuffer = null;
                    return true;
                }
                if (cjkLoc == CJKLocation.FIRST_CHAR) {
                    // Example: for input "ABC", the bigrams are "AB"[0,2] and "BC"[1,3]. "AB"
                    // yields "A"[0,1], "AB", and "B"[1,2], leaving lastOffset=2. For "BC",
                    // tokStart 1 < 2, so "B" is not repeated; "BC" and "C"[2,3] follow.
                    if (tokStart >= lastOffset) {
                        clearAttributes();
                        int tmpCodePoint  = Character.codePointAt(curTermBuffer, 0);
                        // codePointAt equals the first char only for a BMP character; otherwise
                        // the first two chars form a surrogate pair.
                        if (tmpCodePoint == curTermBuffer[0]) {
                            // BMP code point - operate on a single char
                            termAtt.copyBuffer(curTermBuffer, 0, 1);
                            offsetAtt.setOffset(tokStart, tokStart+1);
                        } else {
                            // SMP code point - operate on a pair of surrogate characters
                            termAtt.copyBuffer(curTermBuffer, 0, 2);
                            offsetAtt.setOffset(tokStart, tokStart+2);
                        }
                        cjkLoc = CJKLocation.MAIN;
                        return true;
                    } else {
                        //The token overlaps with the last token, move to next
                        cjkLoc = CJKLocation.MAIN;
                        continue;
                    }
                }
                if (cjkLoc == CJKLocation.MAIN) {
                    clearAttributes();
                    termAtt.copyBuffer(curTermBuffer, 0, curTermLength);
                    offsetAtt.setOffset(tokStart, tokEnd);
                    lastOffset = tokEnd;
                    cjkLoc = CJKLocation.LAST_CHAR;
                    return true;
                }
                // Emit the last uni-gram of the bi-gram as a supplement.
                clearAttributes();
                // Index just past the first code point. For two BMP chars (length 2) it is 1,
                // which equals length-1. For two supplementary chars (length 4) it is 2, so a
                // 2-char pair is copied from index 2.
                int skipCodePoint = Character.offsetByCodePoints(curTermBuffer, 0, curTermLength, 0, 1);
                if (skipCodePoint == (curTermLength-1)) {
                    // the last character is a single BMP char
                    termAtt.copyBuffer(curTermBuffer, curTermLength-1, 1);
                    offsetAtt.setOffset(tokEnd-1, tokEnd);
                } else {
                    termAtt.copyBuffer(curTermBuffer, skipCodePoint, 2);
                    offsetAtt.setOffset(tokStart+skipCodePoint, tokEnd);
                }
                lastOffset = tokEnd;
                curTermBuffer = null;
                return true;
            }
        }

        /**
         * If the type is "<DOUBLE>", the term is a bi-gram token,
         * since the bi-gram is already processed prior to us.
         */
        private boolean isCJKBigramToken() {
            if (typeAttr != null) {
                String tokenType = typeAttr.type();
                // identity check: the bi-gram filter sets the type to the "<DOUBLE>" constant
                if ("<DOUBLE>" == tokenType) { //$IDENTITY-EQUALS$
                    return true;
                }
            }
            return false;
        }

        @Override
        public void reset() throws IOException {
            super.reset();
            // Drops any half-emitted bigram so a reused stream starts clean on new input.
            curTermBuffer = null;
        }
    }

    /**
     * Build an analyzer with the given stop words.
     *
     * @param matchVersion
     *            lucene compatibility version
     * @param stopWords
     *            a stopword set
     */
    public JFSCJKAnalyzer(Version matchVersion, Set<String> stopWords) {
        this.matchVersion = matchVersion;
	this.stopWords = stopWords;
    }

    @Override
    protected TokenStreamComponents createComponents(String fieldName, Reader reader) {
        // Order matters. Width folding and lowercasing come before bigramming, so full-width and
        // case variants form the same bigrams. The unigram filter must follow CJKBigramFilter
        // because it reads the "<DOUBLE>" type. The stop filter comes last, so it can also remove
        // generated unigrams.
        final StandardTokenizer source = new StandardTokenizer(matchVersion, reader);
        TokenStream result = new CJKWidthFilter(source);
	result = new LowerCaseFilter(matchVersion, result);
	result = new CJKBigramFilter(result);
        result = new GenerateUnigramForCJKBigramFilter(result);
	if (stopWords != null && !stopWords.isEmpty()) {
		result = new StopFilter(matchVersion, result, stopWords);
	}
	return new TokenStreamComponents(source, result);
    }
}
