/*
 * A query result that initialize fills from a query string; the outcome is handed back as an
 * Exception value rather than thrown.
 */
package com.ibm.team.process.internal.authoring.common.model;

public interface IQueryResultModel extends IQueryResult {

    public Exception initialize(String query);
    
}
