package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.service.internal.ItemServiceFetchItemsIterator;

/**
 * Creates iterators that fetch items through the repository item service a
 * page at a time, so that any number of handles can be gone through.
 */
public final class ItemServiceIteratorFactory {

	public static final ItemServiceIteratorFactory INSTANCE = new ItemServiceIteratorFactory();

	private ItemServiceIteratorFactory() {
		super();
	}

	/**
	 * @param itemService the service that fetches the items
	 * @param itemHandles the handles of the items to go through
	 * @param properties the properties to fetch, as for
	 *        {@link IRepositoryItemService#fetchItems(IItemHandle[], String[])}
	 * @return an iterator over the current states of the items
	 */
	public IItemServiceIterator createFetchItemsIterator(IRepositoryItemService itemService, IItemHandle[] itemHandles, String[] properties) {
		return new ItemServiceFetchItemsIterator(itemService, itemHandles, properties);
	}
}
