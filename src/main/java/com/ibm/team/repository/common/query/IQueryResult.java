package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * The results of a query, read one after the other, page by page as they are needed. A result
 * that is not read to its end must be closed.
 */
public interface IQueryResult {

	/**
	 * @return whether more results follow
	 */
	boolean hasNext() throws TeamRepositoryException;

	/**
	 * Gives up the results not read yet.
	 */
	void close() throws TeamRepositoryException;

	/**
	 * @return the results not read yet, all of them
	 */
	List toList() throws TeamRepositoryException;
}
