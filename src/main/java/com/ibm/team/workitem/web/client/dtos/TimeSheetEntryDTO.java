/*
 * Records time spent on one entry with its start date, work type, time code and creator.
 */
package com.ibm.team.workitem.web.client.dtos;

public class TimeSheetEntryDTO extends ParameterDTO {

    public TimeSheetEntryDTO() {
    }

    public String itemId;
    
    public String startDate;

    public int timeSpent;
    
    public String workType;
    
    public String timeCode;

    public ContributorDTO creator;
    
}
