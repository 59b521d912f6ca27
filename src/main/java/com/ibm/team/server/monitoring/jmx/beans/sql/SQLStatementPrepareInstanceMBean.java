/*
 * JMX view of one SQL statement preparation, with its start and finish times.
 */
package com.ibm.team.server.monitoring.jmx.beans.sql;

import java.util.Date;

public interface SQLStatementPrepareInstanceMBean extends SQLStatementInstanceMBean {

    public Date getPrepareStartDate();

    public Date getPrepareFinishDate();

}
