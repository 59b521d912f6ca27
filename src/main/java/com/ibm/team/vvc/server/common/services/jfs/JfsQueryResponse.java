package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.util.Date;
import java.util.List;

/**
 * One page of a query result together with the links to its neighbouring pages. The get*Page
 * methods make a further REST call each time and return a new response, so a failure shows up as
 * ServerRuntimeException when a link is followed, not when this page was read. Pages need not be
 * contiguous: do not compute the next start index from getStartIndex plus getItemsPerPage.
 */
public interface JfsQueryResponse {

	/**
	 * Return an absolute URI which represents this query response.
	 **/
	public abstract String getUri();

	/**
	 * Return the results for the query response.
	 **/
	public abstract List<QueryResult> getResults();

	/**
	 * Returns an absolute URI which represents this query response's next
	 * page.
	 */
	public abstract String getNextPageUri();

	/**
	 * Returns an absolute URI which represents this query response's previous
	 * page.
	 */
	public abstract String getPreviousPageUri();

	/**
	 * Returns an absolute URI which represents this query response's first
	 * page.
	 */
	public abstract String getFirstPageUri();

	/**
	 * Returns an absolute URI which represents this query response's last
	 * page.
	 */
	public abstract String getLastPageUri();

	/**
	 * The total number of items possible for this query response.
	 */
	public abstract int getTotalResults();

	/**
	 * The number of items per page.
	 */
	public abstract int getItemsPerPage();

	/**
	 * The first item on this page. Note the next page may not start where this
	 * page ends.
	 */
	public abstract int getStartIndex();

	/**
	 * The time the underlying resource was last modified.
	 */
	public abstract Date getUpdateTime();

	/**
	 * REST call to get the next page of this query response.
	 * 
	 */
	public abstract JfsQueryResponse getNextPage() throws ServerRuntimeException;

	/**
	 * Rest call to get the previous page of this query repsonse.
	 * 
	 */
	public abstract JfsQueryResponse getPreviousPage()
			throws ServerRuntimeException;

	/**
	 * REST call to get the first page of this query response.
	 * 
	 */
	public abstract JfsQueryResponse getFirstPage()
			throws ServerRuntimeException;

	/**
	 * REST call get the last page of this query response.
	 * 
	 */
	public abstract JfsQueryResponse getLastPage()
			throws ServerRuntimeException;

}
