/*
 * Holds one page of RDF SELECT results and, through its iterator, fetches and parses later pages
 * on demand using the paging link and a JfsQueryUtil held by soft reference. Each fetched page
 * replaces the results list and the paging link, so getResults and getPagingLink reflect the
 * latest page read. The total reported by size is only what setSize stored, not the number of rows
 * held.
 */
package com.ibm.team.enterprise.jfs.commons.sdk;

import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryResults implements Iterable<SelectResult>, IQueryResults {
	public static Log logger = LogFactory.getLog(QueryResults.class);
	private static final String UTF_8 = "UTF-8";

	private List<SelectResult> results;
	private int totalResults = 0;
	private String pagingLink;
	/**
	 * Held softly so this object does not keep the query util alive; once it is cleared, iteration
	 * stops at the end of the current page.
	 */
	private final SoftReference<JfsQueryUtil> jfsQueryUtil;

	/**
	 * Create empty results that use the given query util to fetch further pages
	 * 
	 * @param jfsQueryUtil
	 */
	public QueryResults(final JfsQueryUtil jfsQueryUtil) {
		this.jfsQueryUtil = new SoftReference<JfsQueryUtil>(jfsQueryUtil);
		results = new ArrayList<SelectResult>();
		pagingLink = null;

	}

	public List<SelectResult> getResults() {
		return results;
	}

	public void setResults(List<SelectResult> results) {
		// Null is replaced by an empty list so the iterator always has a list to walk after this
		// call.
		this.results = results == null ? new ArrayList<SelectResult>() : results;
	}

	protected void setResults(String pagingResults) {
		// Parses a feed page and stores its rows and next link. When pagingResults is null, as
		// after a failed paging query, getBytes throws, and the catch clears results and link and
		// sets size to 0, which ends iteration.
		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			this.results = parser.parse(new ByteArrayInputStream(
					pagingResults.getBytes(UTF_8)));
			this.pagingLink = parser.getNextPagingLink();
		} catch (Exception e) {
			logger.debug("Exception trying to update results of paging query",
					e);
			this.results = null;
			this.pagingLink = null;
			setSize(0);
		}
	}

	/**
	 * Useful for relatively large paging query results
	 * 
	 * @param pagingLink
	 */
	public void setPagingLink(String pagingLink) {
		this.pagingLink = pagingLink;
	}

	/**
	 * Returns true if there is no paging link, i.e. no further page is left
	 * to read.
	 * 
	 * @return
	 */
	public boolean hasPaging() {
		if (this.pagingLink == null) {
			return true;
		}
		return false;
	}

	/**
	 * Get the paging link
	 * 
	 * @return String the paging link
	 */
	public String getPagingLink() {
		return pagingLink;
	}

	@Override
	public Iterator<SelectResult> iterator() {
		Iterator<SelectResult> it = new Iterator<SelectResult>() {
			// The iterator walks the current page and is swapped when a new page is fetched;
			// remove acts on the current page's list.
			private Iterator<SelectResult> i = results == null ? null
					: results.iterator();

			@Override
			public boolean hasNext() {
				boolean result = false;
				if ((i != null) && (i.hasNext())) {
					if (logger.isDebugEnabled()) {
						logger.debug("Results iterator hasNext is true");
					}

					result = true;
				} else {
					// When the page is exhausted and a link remains, one page is fetched per call,
					// and hasNext reports whether that page has a row.
					if (pagingLink != null) {
						if (logger.isDebugEnabled()) {
							logger.debug("Paging link isn't null");
						}
						final JfsQueryUtil queryUtil = jfsQueryUtil.get();
						if (queryUtil != null) {
							String pagingResults = null;
							try {
								pagingResults = queryUtil
										.runPagingQuery(pagingLink);
							} catch (Exception e) {
								logger.debug(
										"Exception trying to query for pagingLink",
										e);
							}
							setResults(pagingResults);
							if (logger.isDebugEnabled()) {
								logger.debug("Query for next page has results:  "
										+ (results != null));
							}
							if (results != null) {
								i = results.iterator();
								result = i.hasNext();
							}
						}

					}
				}
				return result;
			}

			@Override
			public SelectResult next() {
				return i.next();
			}

			@Override
			public void remove() {
				i.remove();
			}
		};
		return it;
	}

	public int size() {
		return totalResults;
	}

	public void setSize(int totalResults) {
		this.totalResults = totalResults;

	}
}
