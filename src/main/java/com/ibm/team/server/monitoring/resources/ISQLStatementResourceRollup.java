package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.sql.SQLStatementRollupMBean;

/**
 * This interface represents the SQL execution statistics aggregated over a granularity interval.
 * 
 * 
 */
public interface ISQLStatementResourceRollup extends SQLStatementRollupMBean, IActiveResourceRollup<ISQLStatementResource>
{

}
