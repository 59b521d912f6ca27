/*
 * Wraps an Iterator as an IInListValueSource and passes its elements through unchanged. Reading
 * consumes the iterator, so one adapter can be read only once.
 */
package com.ibm.team.enterprise.build.buildmap.common.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IInListValueSource;

import java.util.Iterator;

public class InListIteratorAdapter<T> implements IInListValueSource<T> {

	Iterator<? extends T> it = null;

	public InListIteratorAdapter(Iterator<? extends T> it) {
		this.it = it;
	}

	public T next() throws TeamRepositoryException {
		return it.next();
	}

	public boolean hasNext() throws TeamRepositoryException {
		return it.hasNext();
	}

}
