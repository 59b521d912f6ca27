package com.ibm.team.workitem.common;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Steps through the results of a query, fetching further pages of them as they are needed.
 * 
 * @param <T> the kind of result
 */
public interface QueryIterator<T> {

	/**
	 * @return whether there is a further result
	 */
	boolean hasNext(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the next result
	 */
	T next(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the remaining results
	 */
	List<T> toList(IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Lets go of the query; no results are read after this.
	 */
	void close();
}
