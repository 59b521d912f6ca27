package com.ibm.rdm.fronting.server.common.query;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a query (one page of them), with the links to the other pages and the total
 * number of results.
 */
public class QueryResults {

	private List<Result> results = new ArrayList<Result>();
	private String nextPageUrl;
	private String previousPageUrl;
	private String firstPageUrl;
	private String lastPageUrl;
	private int totalResults = -1;
	private boolean timeoutReached;

	public List<Result> getResults() {
		return results;
	}

	public void setResults(List<Result> results) {
		this.results = results;
	}

	/** @return the next page of results; null on the last page */
	public String getNextPageUrl() {
		return nextPageUrl;
	}

	void setNextPageUrl(String nextPageUrl) {
		this.nextPageUrl = nextPageUrl;
	}

	/** @return the previous page of results; null on the first page */
	public String getPreviousPageUrl() {
		return previousPageUrl;
	}

	void setPreviousPageUrl(String previousPageUrl) {
		this.previousPageUrl = previousPageUrl;
	}

	/** @return the first page of results, or null */
	public String getFirstPageUrl() {
		return firstPageUrl;
	}

	void setFirstPageUrl(String firstPageUrl) {
		this.firstPageUrl = firstPageUrl;
	}

	/** @return the last page of results, or null */
	public String getLastPageUrl() {
		return lastPageUrl;
	}

	void setLastPageUrl(String lastPageUrl) {
		this.lastPageUrl = lastPageUrl;
	}

	/** @return the number of results on all pages; -1 where the query did not say */
	public int getTotalResults() {
		return totalResults;
	}

	void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	/** @return whether the query stopped at its time limit, so that results may be missing */
	public boolean getTimeoutReached() {
		return timeoutReached;
	}

	public void setTimeoutReached(boolean timeoutReached) {
		this.timeoutReached = timeoutReached;
	}
}
