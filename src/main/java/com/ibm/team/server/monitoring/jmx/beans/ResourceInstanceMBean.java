/*
 * Shared contract for live resource instances: name, full name, category, start and finish dates
 * that can also be set, duration, links and dismissal.
 */
package com.ibm.team.server.monitoring.jmx.beans;

import java.util.Date;

public interface ResourceInstanceMBean extends BaseMBean, DismissibleMBean
{
    String getName();

    String getFullName();

    Date getStartDate();

    Date getFinishDate();

    long getDuration();

    String getCategory();

    void setStartDate(Date date);

    void setFinishDate(Date date);
}
