package com.ibm.team.datawarehouse.common.internal.dto;

/**
 * A run of a data warehouse ETL job: its name, whether it succeeded, and when it started and ended
 * (milliseconds). Each attribute has set, unset and isSet.
 */
public interface EtlJobDTO {

    public String getName();

    public void setName(String name);

    public void unsetName();

    public boolean isSetName();

    public boolean isSuccessful();

    public void setSuccessful(boolean successful);

    public void unsetSuccessful();

    public boolean isSetSuccessful();

    public long getStartTime();

    public void setStartTime(long startTime);

    public void unsetStartTime();

    public boolean isSetStartTime();

    public long getEndTime();

    public void setEndTime(long endTime);

    public void unsetEndTime();

    public boolean isSetEndTime();
}
