/*
 * Callback passed with a query execution to IQueryOperation.setQueryExecution; abort returns a
 * boolean.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

public interface IAbortHandler {

    boolean abort();

}
