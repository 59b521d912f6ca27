/*
 * Public-field holder for one allocation period: hours, dates, percent.
 */
package com.ibm.team.tpt.web.dtos;

public class AllocationBucket
{
    public String hoursAvailable;
    public String startDate;
    public String endDate;
    public int percentAllocation;
}
