package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.IItemHandle;

import java.util.List;

/**
 * A page of the results of an item query: handles of the items found.
 */
public interface IItemQueryPage extends IQueryPage {

	/** a page of a query that found nothing */
	IItemQueryPage EMPTY_RESULT = new EmptyQueryPage();

	/**
	 * @return the handles (IItemHandle) of the items on this page
	 */
	List getItemHandles();

	/**
	 * @return the handles of the items on this page
	 */
	IItemHandle[] handlesAsArray();
}
