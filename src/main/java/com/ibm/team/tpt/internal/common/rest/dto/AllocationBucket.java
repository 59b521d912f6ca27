/*
 * Declares a value object with four optional fields: hours available held as a String, start and
 * end dates, and an int percent allocation. Each field has get, set, unset and isSet, so an
 * explicit value can be told apart from its default.
 */
package com.ibm.team.tpt.internal.common.rest.dto;

import java.util.Date;

public interface AllocationBucket {
    public String getHoursAvailable();

    public void setHoursAvailable(String value);

    public void unsetHoursAvailable();

    public boolean isSetHoursAvailable();

    public Date getStartDate();

    public void setStartDate(Date value);

    public void unsetStartDate();

    public boolean isSetStartDate();

    public Date getEndDate();

    public void setEndDate(Date value);

    public void unsetEndDate();

    public boolean isSetEndDate();

    public int getPercentAllocation();

    public void setPercentAllocation(int value);

    public void unsetPercentAllocation();

    public boolean isSetPercentAllocation();
}
