package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;

/**
 * Runs queries of the repository. A query returns its first page; the pages after it are
 * fetched with the token of the page before. The parameter values are given in the order of
 * the query's input arguments.
 */
public interface IQueryService {

	/** the parameter values of a query without input arguments */
	Object[] EMPTY_PARAMETERS = new Object[0];

	/**
	 * @return the page of the results named by the token that starts at the given position
	 */
	IQueryPage fetchPage(UUID token, int startIndex, int pageSize) throws TeamRepositoryException;

	/**
	 * @return the page of results that follows the given one, or an empty page if none follows
	 */
	default IQueryPage fetchNextPage(IQueryPage aPage) throws TeamRepositoryException {
		if (!aPage.hasNext()) {
			return aPage instanceof IDataQueryPage ? IDataQueryPage.EMPTY_RESULT : IItemQueryPage.EMPTY_RESULT;
		}
		return fetchPage(aPage.getToken(), aPage.getNextStartPosition(), aPage.getSize());
	}

	/**
	 * @return the first page of the handles of the items the query finds
	 */
	IItemQueryPage queryItems(IItemQuery query, Object[] parameterValues, int pageSize) throws TeamRepositoryException;

	/**
	 * @return the first page of the items the query finds in the given contexts, whose member the
	 *         user must be
	 */
	IItemQueryPage queryItemsInContext(IItemQuery query, Object[] parameterValues, int pageSize, UUID[] contextIds) throws TeamRepositoryException;

	/**
	 * @return the first page of the items the query finds, whatever the user may read
	 */
	IItemQueryPage queryItemsPermissionsUnAware(IItemQuery query, Object[] parameterValues, int pageSize) throws TeamRepositoryException;

	/**
	 * @return the first page of the rows the query finds
	 */
	IDataQueryPage queryData(IDataQuery query, Object[] parameterValues, int pageSize) throws TeamRepositoryException;

	/**
	 * @return the first page of the rows the query finds in the given contexts, whose member the
	 *         user must be
	 */
	IDataQueryPage queryDataInContext(IDataQuery query, Object[] parameterValues, int pageSize, UUID[] contextIds) throws TeamRepositoryException;

	/**
	 * @return the first page of the items the query finds, including the changes of the current
	 *         transaction that are not committed yet
	 */
	IItemQueryPage uncommittedQueryItems(IItemQuery query, Object[] parameterValues, int pageSize) throws TeamRepositoryException;

	/**
	 * @return the first page of the rows the query finds, including the changes of the current
	 *         transaction that are not committed yet
	 */
	IDataQueryPage uncommittedQueryData(IDataQuery query, Object[] parameterValues, int pageSize) throws TeamRepositoryException;
}
