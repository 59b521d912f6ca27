/*
 * Progress counters, all held as int: work hours, complexity units and real time, each done and
 * left. It also holds open, closed and estimated counts, and the count estimated in complexity
 * units.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class ProgressInformationDTO {

    public int workHoursDone;
    public int workHoursLeft;
    public int complexityUnitsDone;
    public int complexityUnitsLeft;
    public int realTimeDone;
    public int realTimeLeft;
    public int openCount;
    public int closeCount;
    public int estimatedCount;
    public int complexityUnitsEstimatedCount;

}
