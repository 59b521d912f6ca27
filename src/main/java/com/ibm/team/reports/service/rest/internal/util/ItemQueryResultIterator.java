/*
 * Runs an item query through the server query service at construction, after the superclass has
 * made it distinct, and returns the matching item handles one at a time.
 */
package com.ibm.team.reports.service.rest.internal.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

/**
 * Simple implementation of an item handle query result.
 */
public class ItemQueryResultIterator extends QueryResultIterator<IItemHandle> {

	// Constructor

	public ItemQueryResultIterator(IServerQueryService queryService, IItemQuery query, Object[] parameters) throws TeamRepositoryException {
		super(queryService, query, parameters);
		result = queryService.queryItems(query, parameters);
	}

	public IItemHandle next() throws TeamRepositoryException {
		// The cast holds because result was produced by queryItems in the constructor.
		return ((IItemQueryResult) result).nextHandle();
	}

}
