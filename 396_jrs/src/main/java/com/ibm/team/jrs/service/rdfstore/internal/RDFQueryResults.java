/*
 * Holds a list of result strings and hands out RDFQueryPage views over that same list. close drops
 * the list, after which iterator and length throw NullPointerException.
 */
package com.ibm.team.jrs.service.rdfstore.internal;

import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.jrs.service.IRDFQueryPage;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.List;

public class RDFQueryResults implements ICacheableQueryResults<IRDFQueryPage> {

	private List<String> results;

	private int pageSize;

	public RDFQueryResults(List<String> results) {
		this.results = results;
	}

	/** {@inheritDoc} */
	public void close() {
		results = null;
	}

	/** {@inheritDoc} */
	public IRDFQueryPage fetchPage(int startIndex, int pageSize)
			throws TeamRepositoryException {
		// The page size passed in is used here, not the stored pageSize.
		return new RDFQueryPage(results, startIndex, pageSize);
	}

	/** {@inheritDoc} */
	public int getPageSize() {
		return pageSize;
	}

	/** {@inheritDoc} */
	public void setPageSize(int pageSize) {
		// Values above 100 are ignored and the previous size is kept, which is 0 if none was ever
		// accepted.
		if (pageSize <= 100)
			this.pageSize = pageSize;
	}

	/** {@inheritDoc} */
	public String getProviderName() {
		return this.getClass().getSimpleName();
	}

	/** {@inheritDoc} */
	public String getQueryDisplayLabel() {
		return "RDF Query";
	}

	/** {@inheritDoc} */
	public Iterator<String> iterator() {
		return results.iterator();
	}

	/** {@inheritDoc} */
	public int length() {
		return results.size();
	}

}
