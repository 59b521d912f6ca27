package com.ibm.team.build.internal.common.iterator;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.ast.IInListValueSource;

/**
 * Feeds the item IDs of the handles, in array order, to a query's large in-list. It makes a single pass.
 */
public class InListSourceFromHandles implements IInListValueSource<UUID> {

	private final IItemHandle[] fHandles;
	private int fIndex;

	public InListSourceFromHandles(IItemHandle[] handles) {
		fHandles = handles;
	}

	public boolean hasNext() throws TeamRepositoryException {
		return fIndex < fHandles.length;
	}

	public UUID next() throws TeamRepositoryException {
		if (fIndex >= fHandles.length) {
			throw new IndexOutOfBoundsException();
		}
		return fHandles[fIndex++].getItemId();
	}
}
