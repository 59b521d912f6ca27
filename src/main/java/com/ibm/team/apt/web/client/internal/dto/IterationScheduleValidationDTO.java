/*
 * Flag for whether a schedule is valid, with current start and end as long, a message and a name.
 */
package com.ibm.team.apt.web.client.internal.dto;

public class IterationScheduleValidationDTO {

    public boolean isValidSchedule;

    public long currentStart;

    public long currentEnd;

    public String message;

    public String name;

}
