package com.ibm.team.repository.common.query.ast;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The values of a large in-list, read once, one after the other, when the query runs.
 */
public interface IInListValueSource<T> {

	boolean hasNext() throws TeamRepositoryException;

	T next() throws TeamRepositoryException;
}
