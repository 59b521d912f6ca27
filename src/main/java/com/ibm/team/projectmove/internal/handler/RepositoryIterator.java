/*
 * Pull-style iterator whose hasNext and next may both throw TeamRepositoryException.
 */
package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface RepositoryIterator<T> {

	public boolean hasNext() throws TeamRepositoryException;
	
	public T next() throws TeamRepositoryException;
	
}
