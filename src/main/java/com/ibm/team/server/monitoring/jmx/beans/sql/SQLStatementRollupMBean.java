/*
 * JMX rollup view across SQL statements that adds their SQL text.
 */
package com.ibm.team.server.monitoring.jmx.beans.sql;

import com.ibm.team.server.monitoring.jmx.beans.RollupMBean;

public interface SQLStatementRollupMBean extends RollupMBean {

    public String getSQL();

}
