package com.ibm.team.server.monitoring.resources;

/**
 * SQL statements are nested resources which could contain information about prepare, next and other calls executed as
 * the part of execution of the SQL query by the application. Those resources should be collected together in
 * single group by the SQL string, regardless of the value of the bind parameters.
 * 
 * 
 * 
 */
public interface ISQLStatementResource extends IActiveScenarioResource
{
    /**
     * @return the Phase of the SQL call (Prepare, Execute, Close, ...)
     */
    public String getPhase();

    /**
     * @return the SQL string
     */
    public String getSQL();
}
