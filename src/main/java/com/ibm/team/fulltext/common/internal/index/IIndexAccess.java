/*
 * Declares read access to a Lucene full-text index: paged searches returning documents, plus
 * per-term statistics and term data.
 */
package com.ibm.team.fulltext.common.internal.index;

import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.internal.util.QueryUtils;
import com.ibm.team.fulltext.common.model.IFilter;

import java.io.IOException;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.PostingsEnum;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.Terms;
import org.apache.lucene.search.Query;

public interface IIndexAccess {
	/**
	 * Each result pairs a Lucene Document with a Float; the search takes a second security query
	 * alongside the main query, and an offset and limit for paging.
	 */
	public List<QueryUtils.Pair<Document, Float>> search(String[] fields, Query query, Query securityQuery,
			float minScore, int offset,
			int limit, IFilter filter) throws IOException, FulltextException;
	Terms getTermVector(int docID, String field, String term) throws IOException;
	int docFreq(String[] names, Term term) throws IOException;
	/**
	 * PostingsEnum is Lucene's iterator over the documents containing a term.
	 */
	PostingsEnum postings(String field, Term term) throws IOException;
	int numDocs(String[] fields) throws IOException;
}
