/*
 * Aggregates SQL statement resources that share a name and phase, keeping the phase and SQL text
 * for reporting and building the JMX name under which the rollup is registered.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.ISQLStatementResource;
import com.ibm.team.server.monitoring.resources.ISQLStatementResourceRollup;

import javax.management.ObjectName;

public class SQLStatementResourceRollup
    extends
      ActiveResourceRollup<ISQLStatementResource, ISQLStatementResourceRollup>
    implements
      ISQLStatementResourceRollup {

  private static final long serialVersionUID = 1L;

  private String phase = null;
  
  private final String sql;

  SQLStatementResourceRollup(String name, String phase, String sql) {
    super(name);
    this.phase = phase;
    this.sql = sql;
  }

  protected String getPhase() {
    return phase;
  }
  
  public String getType() {
    return "DB Statement"; //$NON-NLS-1$
  }

  /**
   * Produces a name only for the default context and only when the rollup has a name; any other
   * context gets null. For phase Execute and name q1 the result is type=DB
   * Statement,phase=Execute,name="q1", where ObjectName.quote adds the quotes and escapes special
   * characters.
   */
  public String computeRegistrationName(String context) {
    if (getName() == null) {
      return null;
    }
    String name = null;
    if (context.equals("default")) { //$NON-NLS-1$
      StringBuffer buffer = new StringBuffer();
      String contextName = getName();
      buffer.append(new StringBuilder("type=").append(getType()).append(",").toString()); //$NON-NLS-1$ //$NON-NLS-2$
      if (contextName != null) {
        buffer.append("phase="); //$NON-NLS-1$
        buffer.append(new StringBuilder(String.valueOf(getPhase())).append(",").toString()); //$NON-NLS-1$
        buffer.append("name="); //$NON-NLS-1$
        buffer.append(ObjectName.quote(contextName));
      }
      name = buffer.toString();
    }
    return name;
  }

  public String getSQL() {
    return sql;
  }
}
