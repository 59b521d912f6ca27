package com.ibm.rqm.common.service.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

/**
 * Fetches items through the repository item service, typed as the caller wants them.
 */
public final class RepositoryUtils {

	private RepositoryUtils() {
	}

	/**
	 * Fetches the complete item.
	 */
	public static <T extends IItem> T fetchItem(IRepositoryItemService itemService, IItemHandle handle) throws TeamRepositoryException {
		return fetchItem(itemService, handle, IRepositoryItemService.COMPLETE);
	}

	/**
	 * Fetches the item with the given properties ({@link IRepositoryItemService#COMPLETE} or
	 * null for the complete item).
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IItem> T fetchItem(IRepositoryItemService itemService, IItemHandle handle, String[] properties)
			throws TeamRepositoryException {
		return (T) itemService.fetchItem(handle, properties);
	}

	/**
	 * Fetches the items, in the order of the handles.
	 */
	public static IItem[] fetchItems(IRepositoryItemService itemService, IItemHandle[] handles, String[] properties)
			throws TeamRepositoryException {
		return itemService.fetchItems(handles, properties);
	}
}
