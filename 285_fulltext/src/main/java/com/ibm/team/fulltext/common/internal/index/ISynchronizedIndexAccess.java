package com.ibm.team.fulltext.common.internal.index;

import com.ibm.team.fulltext.common.internal.util.QueryUtils;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.index.TermFreqVector;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Query;

/**
 * Access to lucene index data that returns all data that is in sync.
 */
public interface ISynchronizedIndexAccess {
	
	/**
	 * Executes a query...
	 * @param indexNames the full text data to search on
	 * @param filter a filter to filter the result set
	 * @param minScore the minimum point for relevancy
	 * @return documents with score
	 * @throws IOException 
	 */
	public List<QueryUtils.Pair<Document, Float>> search(String[] indexNames, Query query, Filter filter, float minScore) throws IOException;

	/**
	 * @param index the index to be accessed.
	 * @param location the location beneath the index to be accessed.
	 * @return TermFreqVector
	 * @throws IOException
	 */
	public TermFreqVector getTermFreqVector(int index, String location, String field) throws IOException;

	/**
	 * Document frequency of the term over the named indexes, as seen through this in-sync view.
	 */
	public int docFreq(String[] indexNames, Term t) throws IOException;

	/**
	 * Unlike the other lookups this takes a single index name, so callers covering several indexes
	 * call it once per name.
	 */
	public TermDocs termDocs(String indexName, Term term) throws IOException;

	/**
	 * Document count over the named indexes; matches docFreq only when both are given the same
	 * names.
	 */
	public int numDocs(String[] indexNames) throws IOException;

}
