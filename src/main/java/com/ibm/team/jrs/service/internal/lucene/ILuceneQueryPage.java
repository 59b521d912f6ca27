package com.ibm.team.jrs.service.internal.lucene;

import com.ibm.team.jrs.service.IJRSQueryPage;

import java.util.Iterator;

/**
 * A page of query results.
 */
public interface ILuceneQueryPage extends IJRSQueryPage {

	/**
	 * Iterate over the results.
	 * 
	 */
	public Iterator<LuceneHit> iterator();
}
