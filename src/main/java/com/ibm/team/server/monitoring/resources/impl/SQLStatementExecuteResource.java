package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IDBConnectionResource;

/**
 * Wraps a SQLStatement resource to track the productivity of the method of executing
 * that statement.
 *
 */
public class SQLStatementExecuteResource extends AbstractSQLStatementResource {
  
  private static final long serialVersionUID = 1L;

  SQLStatementExecuteResource(IDBConnectionResource connectionResource, String sql) {
    super(connectionResource, sql);
  }

  /**
   * The phase goes into the rollup cache key and the JMX registration name, so it keeps execute
   * statistics apart from prepare ones.
   */
  public String getPhase() {
    return "Execute"; //$NON-NLS-1$
  }
}
