/*
 * Base for iterators over a repository query result. Subclasses run their query in the
 * constructor, store it in result and implement next by casting result to the matching result
 * type, while hasNext and close delegate to it.
 */
package com.ibm.team.reports.service.rest.internal.util;

import com.ibm.team.reports.service.rest.IResultIterator;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.IQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

/**
 * Generic implementation of a query result.
 */
public abstract class QueryResultIterator<T> implements IResultIterator<T> {

	// The repository query service
	protected final IServerQueryService queryService;
	
	// The wrapped query result
	protected IQueryResult result = null;

	// Constructor
	
	public QueryResultIterator(IServerQueryService queryService) throws TeamRepositoryException {
		// This form leaves result null, so a subclass using it must set result before hasNext or
		// close is called.
		this.queryService = queryService;
	}

	public QueryResultIterator(IServerQueryService queryService, IQuery query, Object[] parameters) throws TeamRepositoryException {
		this(queryService);
		// Marks the query distinct before the subclass constructor executes it, so repeated rows
		// or handles are not returned.
		query.distinct();
	}

	// IResultIterator methods

	public boolean hasNext() throws TeamRepositoryException {
		return result.hasNext();
	}

	public void close() throws TeamRepositoryException {
		result.close();
	}

}
