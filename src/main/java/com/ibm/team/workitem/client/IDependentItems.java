package com.ibm.team.workitem.client;

import java.util.Collection;

import com.ibm.team.repository.common.IAuditable;

/**
 * The items of a working copy that are saved together with its work item.
 */
public interface IDependentItems {

	/**
	 * @return all dependent items
	 */
	Collection<IAuditable> getAll();

	/**
	 * @param item an item to save with the work item
	 */
	void add(IAuditable item);

	/**
	 * @param item an item not to save with the work item any more
	 */
	void remove(IAuditable item);
}
