package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IDBConnectionResource;

/**
 * Wraps a SQLStatement resource to track the productivity of the method of preparing
 * that statement.
 *
 */
public class SQLStatementPrepareResource extends AbstractSQLStatementResource {

  private static final long serialVersionUID = 1L;

  SQLStatementPrepareResource(IDBConnectionResource connectionResource, String sql) {
    super(connectionResource, sql);
  }

  /**
   * The phase goes into the rollup cache key and the JMX registration name, so it keeps prepare
   * statistics apart from execute ones.
   */
  public String getPhase() {
    return "Prepare"; //$NON-NLS-1$
  }
}
