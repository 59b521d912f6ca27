/*
 * Exposes an array as an IInListValueSource, handing out each element once in index order, with
 * fIndex holding the index of the next element to return.
 */
package com.ibm.team.enterprise.build.buildmap.common.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IInListValueSource;

public class InListArrayAdapter<T> implements IInListValueSource<T> {

	private final T[] fArray;
	private int fIndex;

	public InListArrayAdapter(T[] array) {
		this.fArray = array;
		this.fIndex = 0;
	}

	public boolean hasNext() throws TeamRepositoryException {
		if (fIndex < fArray.length) {
			return true;
		}
		return false;
	}

	public T next() throws TeamRepositoryException {
		
		// Reading past the end throws IndexOutOfBoundsException, so callers must check hasNext
		// first.
		if (fIndex >= fArray.length) {
            throw new IndexOutOfBoundsException();
        }
		return fArray[fIndex++];
	}

}
