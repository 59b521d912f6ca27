package com.ibm.team.containers.common;

import java.util.List;

/**
 * The result of any of the {@link IItemContainerService} queries.  The items list has the results of the query
 * that were accessible.  The inaccessibleItems list has the results of the query that
 * were not accessible.  The nextPageToken is simply a callback string that can be used
 * to retrieve the next page of the results.
 */
public interface IItemContainerQueryResult {
	List getItems();
	
	/**
	 * Pass this to a query's setNextPageToken to fetch the following page.
	 */
	String getNextPageToken();
	void setNextPageToken(String nextPageToken);
	
	/**
	 * Results found but not accessible appear here instead of in getItems.
	 */
	List getInaccessibleItems();
}
