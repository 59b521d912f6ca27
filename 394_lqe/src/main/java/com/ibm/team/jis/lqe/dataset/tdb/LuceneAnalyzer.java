package com.ibm.team.jis.lqe.dataset.tdb;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.PorterStemFilter;
import org.apache.lucene.analysis.TokenStream;

/**
 * Analyzer that splits on whitespace, lower-cases and Porter-stems the tokens.
 */
public class LuceneAnalyzer extends Analyzer {
    public TokenStream tokenStream(String fieldName, Reader reader) {
        // Lower-casing runs before stemming because the Porter filter expects lower-case input.
        // fieldName is ignored, so every field gets the same chain.
        return new PorterStemFilter(new LowerCaseTokenizer(reader));
    }
};
