/*
 * Cursor contract for result entries, implemented here by the empty processor and the XML file
 * processor.
 */
package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.common.exceptions.QueryRunningException;

public interface IQueryResultProcessor {

    boolean hasNext();

    IQueryResults.QueryResultsEntry next() throws QueryRunningException;

    void close();

}
