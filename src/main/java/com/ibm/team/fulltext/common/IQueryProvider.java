package com.ibm.team.fulltext.common;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;

/**
 * This interface should be implemented by classes that provide queries 
 * for specific entities.
 */
public interface IQueryProvider {
	
	/**
	 * Creates a Lucene query to search for the given tokens.
	 * @param filterText The text to search for. Search syntax of Lucene might
	 * be allowed, depending on the provider.
	 * @param analyzer the analyzer to use for the query
	 * @param tokenGroup The tokenGroup of the given filterText
	 */
	public Query createQuery(String filterText, Analyzer analyzer, ITokenGroup tokenGroup);

}
