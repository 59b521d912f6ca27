/*
 * Fetches the handles of items of one type deleted since a timestamp, once, in the constructor. It
 * hands them out one by one, while hasNext and close delegate to that single fetched result.
 */
package com.ibm.team.reports.service.rest.internal.util;

import com.ibm.team.reports.service.rest.IResultIterator;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;

import java.sql.Timestamp;

/**
 * Simple implementation of a deleted items handle query result.
 */
public class DeletedItemsResultIterator implements IResultIterator<IItemHandle> {

	// The repository item service
	protected final IInternalRepositoryItemService itemService;
	
	// The wrapped query result
	protected IQueryResult result = null;

	// Constructor

	public DeletedItemsResultIterator(IInternalRepositoryItemService itemService, IItemType itemType, Timestamp deletedSince) throws TeamRepositoryException {
		this.itemService = itemService;
		// The third argument is passed as null. next casts this result to IItemQueryResult, so
		// fetchDeletedItems must return that kind of result.
		result = itemService.fetchDeletedItems(itemType, deletedSince, null);
	}

	// IResultIterator methods

	public boolean hasNext() throws TeamRepositoryException {
		return result.hasNext();
	}

	public void close() throws TeamRepositoryException {
		// Releases the fetched result; after this, hasNext and next still refer to the closed
		// result.
		result.close();
	}

	public IItemHandle next() throws TeamRepositoryException {
		return ((IItemQueryResult) result).nextHandle();
	}

}
