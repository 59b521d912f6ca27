package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.Collections;
import java.util.List;

/**
 * The page of a query that found nothing: no results and no page after it.
 */
final class EmptyQueryPage implements IItemQueryPage, IDataQueryPage {

	public int getSize() {
		return 0;
	}

	public int getResultSize() {
		return 0;
	}

	public int getStartPosition() {
		return 0;
	}

	public boolean hasNext() {
		return false;
	}

	public int getNextStartPosition() {
		return 0;
	}

	public UUID getToken() {
		// no page follows, so there are no results to name
		return null;
	}

	public List getItemHandles() {
		return Collections.EMPTY_LIST;
	}

	public IItemHandle[] handlesAsArray() {
		return new IItemHandle[0];
	}

	public IDataRow getRow(int index) {
		throw new IndexOutOfBoundsException("The page has no rows: " + index); //$NON-NLS-1$
	}

	public List getDataFields() {
		return Collections.EMPTY_LIST;
	}
}
