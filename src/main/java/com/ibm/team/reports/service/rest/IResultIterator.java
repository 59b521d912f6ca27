/*
 * Pull iterator over query results whose calls may throw TeamRepositoryException; callers close it
 * when done.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IResultIterator<T> {
	public boolean hasNext() throws TeamRepositoryException;
	public T next() throws TeamRepositoryException;
	public void close() throws TeamRepositoryException;
}
