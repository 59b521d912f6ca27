/*
 * Declares query execution: an empty QueryExchange can be created and passed to execute, or
 * runQuery and runFTS take a query or full-text-search string, a principal and excluded graph
 * names.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;

import java.security.Principal;
import java.util.Set;

public interface IQueryProvider {

    public QueryExchange createQueryExchange();

    public void execute(QueryExchange queryExchange) throws DatasetProviderException;

    /**
     * Both convenience calls return the QueryExchange.
     */
    public QueryExchange runQuery(String queryString, Principal principal, Set<String> excludedGraphs)
        throws DatasetProviderException;

    public QueryExchange runFTS(String ftsString, Principal principal, Set<String> excludedGraphs)
        throws DatasetProviderException;
}
