/*
 * Adapts an iterator of ItemHandleDTO objects so callers get the item handles directly, passing
 * hasNext through unchanged.
 */
package com.ibm.team.interop.service.projectmove;

import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Wraps an iterator of ItemHandleDTO objects and returns the item handles they contain.
 */
public class WrappedItemIterator implements RepositoryIterator<IItemHandle> {

	private final RepositoryIterator<ItemHandleDTO> iterator;

	public WrappedItemIterator(RepositoryIterator<ItemHandleDTO> iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean hasNext() throws TeamRepositoryException {
		return iterator.hasNext();
	}

	@Override
	public IItemHandle next() throws TeamRepositoryException {
		ItemHandleDTO item = iterator.next();
		// A null element from the underlying iterator is passed on as null rather than being
		// unwrapped.
		if (item == null) {
			return null;
		} else {
			return item.getItemHandle();
		}
	}

}
