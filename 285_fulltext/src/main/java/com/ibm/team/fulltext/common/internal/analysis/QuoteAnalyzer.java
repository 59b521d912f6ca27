/*
 * Lucene analyzer that splits input into lines and passes them to WordSpliter with camel-case
 * splitting. It uses options from the IndexManagerImpl singleton, and unlike DelegatingAnalyzer it
 * applies no pattern tokenizers and no length filter.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.fulltext.common.internal.analysis.WordSpliter.Options;
import com.ibm.team.fulltext.common.internal.index.IndexManagerImpl;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

public final class QuoteAnalyzer extends Analyzer {
	
	public QuoteAnalyzer(){
		super(Analyzer.PER_FIELD_REUSE_STRATEGY);
	}
  	
	/**
	 * Only _tags is analysed without stemming; every other field name is accepted and stemmed.
	 */
	protected TokenStreamComponents createComponents(String fieldName) {
		if ("_tags".equals(fieldName)) { //$NON-NLS-1$
			return createStreamTokenizer(false);
		}else{
			return createStreamTokenizer(true);
		} 
	}
	
	private TokenStreamComponents createStreamTokenizer(boolean stemming){
		SplitLinesTokenizer lineTokenizer = new SplitLinesTokenizer();
		TokenStream tokenStream;
		
		// Assumes the IndexManagerImpl singleton has been set; the call fails if getInstance()
		// returns null.
		final Options options = IndexManagerImpl.getInstance().getOptions(stemming);
		options.setUseCamelCase(true);
		tokenStream = WordSpliter.newWordSpliter(lineTokenizer, options);
		return new TokenStreamComponents(lineTokenizer, tokenStream);
	}
}
