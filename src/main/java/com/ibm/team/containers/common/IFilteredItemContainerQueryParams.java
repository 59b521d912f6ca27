package com.ibm.team.containers.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * Narrows container queries further by name or by owner or both.
 * 
 * Queries on this interface can be directional.  If the direction is set to 
 * <code>DIRECTION_QUERY_FOR_CHILDREN</code> the query is for children of the
 * container.  If direction is set to <code>DIRECTION_QUERY_FOR_PARENTS</code>
 * the query is for the parents of the container.
 * 
 */
public interface IFilteredItemContainerQueryParams {
	/**
	 * The only defined values for setDirection and getDirection.
	 */
	public static final int DIRECTION_QUERY_FOR_CHILDREN = 0;
	public static final int DIRECTION_QUERY_FOR_PARENTS = 1;

	void setContainer(IItemContainerHandle container);
	IItemContainerHandle getContainer();
	
	String getNextPageToken();
	void setNextPageToken(String nextPageToken);
	
	/**
	 * Name and owner each narrow the search; either or both may be set.
	 */
	void setOwner(IItemHandle newValue);
	void setName(String newValue);

	String getName();
	IItemHandle getOwner();

	int getDirection();
	void setDirection(int direction);
	
	/**
	 * Takes the query flags declared in IItemContainerService, such as QUERY_CHECK_ACCESSIBLE.
	 */
	int getFlags();
	void setFlags(int flags);
}
