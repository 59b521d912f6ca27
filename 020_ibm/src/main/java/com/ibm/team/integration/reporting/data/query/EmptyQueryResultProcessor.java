/*
 * Stand-alone result processor that never yields an entry: hasNext is false, next returns null,
 * close does nothing, and the given query is ignored.
 */
package com.ibm.team.integration.reporting.data.query;

import com.ibm.team.integration.reporting.model.beans.QueryBean;

public class EmptyQueryResultProcessor implements IQueryResultProcessor {

    public EmptyQueryResultProcessor(QueryBean query) {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public IQueryResults.QueryResultsEntry next() {
        return null;
    }

    @Override
    public void close() {
    }

}
