/*
 * JMX view of one SQL statement execution, with its start and finish times.
 */
package com.ibm.team.server.monitoring.jmx.beans.sql;

import java.util.Date;

public interface SQLStatementExecuteInstanceMBean extends SQLStatementInstanceMBean {

    public Date getExecuteStartDate();

    public Date getExecuteFinishDate();

}
