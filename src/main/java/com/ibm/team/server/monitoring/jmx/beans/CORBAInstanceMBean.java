/*
 * Management interface for a single CORBA call, adding start and finish dates for its invoke and
 * result phases.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import java.util.Date;

public interface CORBAInstanceMBean extends ResourceInstanceMBean
{
    public Date getInvokeStartDate();

    public Date getResultStartDate();

    public Date getInvokeFinishDate();

    public Date getResultFinishDate();
}
