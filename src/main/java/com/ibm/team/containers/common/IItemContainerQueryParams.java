package com.ibm.team.containers.common;

/**
 * Allows for paging through a potentially large set of results.  If the nextPageToken is
 * not set, we start at the first page of results, if is already set, that sets the starting
 * point of the query.
 * 
 */
public interface IItemContainerQueryParams {
	void setContainer(IItemContainerHandle container);
	IItemContainerHandle getContainer();
	
	/**
	 * Leave unset to start at the first page; set it to a result's token to continue.
	 */
	String getNextPageToken();
	void setNextPageToken(String nextPageToken);
	
	int getFlags();
	void setFlags(int flags);
}
