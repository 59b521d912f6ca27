/*
 * Runs a data query through the server query service in its constructor and returns the result one
 * data row at a time; hasNext and close come from the superclass.
 */
package com.ibm.team.reports.service.rest.internal.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

/**
 * Simple implementation of a data query result.
 */
public class DataQueryResultIterator extends QueryResultIterator<IDataRow> {

	// Constructor

	public DataQueryResultIterator(IServerQueryService queryService, IDataQuery query, Object[] parameters) throws TeamRepositoryException {
		// The superclass marks the query distinct, which has to happen before queryData runs it on
		// the next line.
		super(queryService, query, parameters);
		result = queryService.queryData(query, parameters);
	}

	public IDataRow next() throws TeamRepositoryException {
		return ((IDataQueryResult) result).nextDataRow();
	}

}
