package com.ibm.team.vvc.server.common.services;

import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;

import java.util.List;

/**
 * The options are varargs in every query method, so callers may pass none. The single-value
 * variants differ only in how they treat zero results: queryForSingleOptionalValue accepts zero or
 * one, and queryForSingleValue expects exactly one. syncIndex makes later queries wait until
 * earlier updates are indexed.
 */
public interface QueryService extends UsesRequestContext {

    /**
     * Execute a query that returns single field and it contains only one result.
     * 
     * @param query
     *            the query
     * @param field
     *            the field
     * @param options
     *            options
     * @return result
     */
    public abstract String queryForSingleValue(Query query, String field, QOption... options);

    /**
     * Execute a query that returns single field and it contains zero or only one result.
     * 
     * @param query
     *            the query
     * @param field
     *            the field
     * @param options
     *            options
     * @return result
     */
    public abstract String queryForSingleOptionalValue(Query query, String field, QOption... options);

    /**
     * Execute a query that returns single field and collect its values.
     * 
     * @param query
     *            the query
     * @param field
     *            the field
     * @param options
     *            options
     * @return result values
     */
    public abstract List<String> queryForValue(Query query, String field, QOption... options);

    /**
     * @param query
     *            the Query object
     * @param options
     *            options
     * @return results
     */
    public abstract QResults query(Query query, QOption... options);

    /**
     * Force query service to wait for updates to be indexed.
     */
    public void syncIndex();
    
}
