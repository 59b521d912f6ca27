package com.ibm.team.reports.service.rest.internal.util;

import com.ibm.team.reports.service.rest.IResultIterator;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Simple implementation of an item handle query result which is based on an java iterator.
 */
public class ItemHandleResultIterator implements IResultIterator<IItemHandle> {

	// The wrapped query result
	private final Iterator<IItemHandle> iterator;
	
	// Constructor

	public ItemHandleResultIterator(List<IItemHandle> itemHandles) throws TeamRepositoryException {
		// The list is not copied, so it must not change while this iterator is in use.
		this.iterator = itemHandles.iterator();
	}

	/**
	 * This drains the source fully into memory and closes it even if hasNext or next throws, which
	 * is why close here does nothing.
	 */
	public ItemHandleResultIterator(IResultIterator<IItemHandle> iterator) throws TeamRepositoryException {
		LinkedList<IItemHandle> itemHandles = new LinkedList<IItemHandle>();
		try {
			while (iterator.hasNext()) {
				itemHandles.add(iterator.next());
			}
		} finally {
			iterator.close();
		}
		
		this.iterator = itemHandles.iterator();
	}

	// IResultIterator methods

	public boolean hasNext() {
		return iterator.hasNext();
	}

	public IItemHandle next() throws TeamRepositoryException {
		// Past the end, this throws NoSuchElementException instead of returning null.
		return iterator.next();
	}

	public void close() throws TeamRepositoryException {
		// Nothing to close
	}

}
