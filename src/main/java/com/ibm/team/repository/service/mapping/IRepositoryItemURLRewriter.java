package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Rewrites the URLs held by an item when it is saved or fetched.
 */
public interface IRepositoryItemURLRewriter<T extends IItem> {

	/**
	 * Called whenever an item is saved.
	 * 
	 * @param item
	 *            the item being saved
	 * @throws TeamRepositoryException
	 */
	public void rewriteItemOnSave(IJPIMappingService jpiMappingService, T item) throws TeamRepositoryException;

	/**
	 * Called whenever an item is fetched.
	 * 
	 * @param item
	 *            the item being loaded
	 * @throws TeamRepositoryException
	 */
	public void rewriteItemOnFetch(IJPIMappingService jpiMappingService, T item) throws TeamRepositoryException;
}
