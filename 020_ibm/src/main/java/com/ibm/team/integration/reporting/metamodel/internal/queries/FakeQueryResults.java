/*
 * Holds query results that are filled by hand instead of by running a query. The parent gets
 * nulls, the in-memory cache starts empty, and entries are added one by one.
 */
package com.ibm.team.integration.reporting.metamodel.internal.queries;

import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.query.QueryResults;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

public class FakeQueryResults extends QueryResults {

	public FakeQueryResults() throws IOException, XMLStreamException, QueryRunningException, SQLException {
		super(null, null);
		memoryCache = new ArrayList<IQueryResults.QueryResultsEntry>();
	}
	
	/**
	 * A null entry marks the end: it adds nothing and sets caching as complete.
	 */
	public void add(IQueryResults.QueryResultsEntry entry) {
		if(entry!=null)
			memoryCache.add(entry);
		else
			cachingComplete=true;
	}

}
