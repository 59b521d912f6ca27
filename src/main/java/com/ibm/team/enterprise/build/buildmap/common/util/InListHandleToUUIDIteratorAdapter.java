/*
 * Feeds a query IN-list with the item ids, not state ids, of the handles from an iterator, taken
 * lazily one per next call and read only once.
 */
package com.ibm.team.enterprise.build.buildmap.common.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IInListValueSource;

import java.util.Iterator;

public class InListHandleToUUIDIteratorAdapter implements IInListValueSource<UUID> {

	Iterator<? extends IItemHandle> it = null;

	public InListHandleToUUIDIteratorAdapter(Iterator<? extends IItemHandle> it) {
		this.it = it;
	}

	public UUID next() throws TeamRepositoryException {
		// A null element causes a NullPointerException, and an exhausted iterator throws whatever
		// its own next throws.
		return it.next().getItemId();
	}

	public boolean hasNext() throws TeamRepositoryException {
		return it.hasNext();
	}
}
