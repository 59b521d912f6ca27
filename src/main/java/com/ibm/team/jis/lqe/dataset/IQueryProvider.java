/*
 * Declares how queries run: a caller either builds a QueryExchange and passes it to execute, or
 * hands runQuery or runFTS a SPARQL string and a principal and gets the resulting exchange back.
 */
package com.ibm.team.jis.lqe.dataset;

import com.ibm.team.jis.lqe.dataset.query.QueryExchange;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.security.Principal;
import java.util.List;

public interface IQueryProvider
{
    QueryExchange createQueryExchange();
    void execute(QueryExchange qe) throws DatasetProviderException;

    QueryExchange runQuery(String sparqlQuery, Principal org) throws DatasetProviderException;
    QueryExchange runFTS(String sparqlQuery, Principal org) throws DatasetProviderException;

    List<JSONObject> getRunningMetrics();
}
