package com.ibm.team.jfs.app.query.results;

import java.util.Date;
import java.util.Iterator;

/**
 * One page of the results of a query: its rows, in the order the query service gave them, the
 * links to the other pages and the paging numbers the service reported.
 */
public interface IQueryResults extends Iterable<QueryResult> {

	/**
	 * The kind of query service whose answer is read.
	 */
	public enum QueryType {
		/** the index query service, which answers with a feed of result entries */
		INDEX
	}

	/**
	 * The links from a page to the other pages of the same query.
	 */
	public enum LinkType {
		FIRST, LAST, NEXT, PREVIOUS
	}

	/**
	 * @return the href of the link as the service gave it (often relative to the service's host),
	 *         or null where the page has no such link
	 */
	String getLink(LinkType type);

	/**
	 * @return the number of results on all pages, or null where the service did not say
	 */
	Integer getTotalResults();

	/**
	 * @return the index of this page's first result, or null where the service did not say
	 */
	Integer getStartIndex();

	/**
	 * @return the page size, or null where the service did not say
	 */
	Integer getItemsPerPage();

	/**
	 * @return when the service answered, or null where it did not say
	 */
	Date getUpdateTime();

	Iterator<QueryResult> iterator();

	/**
	 * Ends the use of the results: what they hold is given up, and they are empty afterwards.
	 */
	void terminate();
}
