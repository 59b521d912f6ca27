package com.ibm.team.jrs.service.rdfstore.internal;

import com.ibm.team.jrs.service.IRDFQueryPage;

import java.util.Iterator;
import java.util.List;

/**
 * A window of at most pageSize results from startIndex over the list passed in, which is held, not
 * copied.
 */
public class RDFQueryPage implements IRDFQueryPage {

	/* The list of results in this collection */
	private List<String> results;
	/* The start position of the page of results in the result collection */
	private int startIndex;
	/* The maximum number of items in the page */
	private int pageSize;

	/*
	 * This iterator returns results from the starting result index to the
	 * maximum number of items scoped by the page size.
	 */
	private class ResultsIterator implements Iterator<String> {

		private int current = 0;

		public ResultsIterator(int start) {
			current = start;
		}

		/** {@inheritDoc} */
		@SuppressWarnings("boxing")
		public boolean hasNext() {
			// Stops at the end of the list or after pageSize items, whichever comes first.
			if (current < results.size() && (current - startIndex < pageSize))
				return true;
			else
				return false;
		}

		/** {@inheritDoc} */
		public String next() {
			String _next = results.get(current);
			current++;
			return _next;
		}

		/** {@inheritDoc} */
		public void remove() {
			// Results are read-only.
			throw new IllegalStateException(
					"May not remove a result from an RDF query results collection.");
		}
	}

	public RDFQueryPage(List<String> results, int start, int pageSize) {
		this.results = results;
		this.startIndex = start;
		this.pageSize = pageSize;
	}
	
	/* API Implementation */

	/** {@inheritDoc} */
	public Iterator<String> iterator() {
		return new ResultsIterator(startIndex);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("boxing")
	public int getNextStartPosition() {
		// With 25 results and a page size of 10, start 10 gives next start 20. Start 20 leaves -5,
		// so -1 signals no further page.
		int remaining = results.size() - (startIndex + pageSize);
		if (remaining <= 0)
			return -1;
		return startIndex + pageSize;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("boxing")
	public int getResultSize() {
		return results.size();
	}

	/** {@inheritDoc} */
	@SuppressWarnings("boxing")
	public int getSize() {
		// The last page may be short: 25 results from start 20 gives size 5.
		int i = results.size() - startIndex;
		if (i < pageSize)
			return i;
		return pageSize;
	}

	/** {@inheritDoc} */
	public int getStartPosition() {
		return startIndex;
	}

	/** {@inheritDoc} */
	public boolean hasNext() {
		if (getNextStartPosition() >= 0)
			return true;
		else
			return false;
	}

}
