/*
 * Import settings: target plan and its id in the XML, project area name, mapped task kinds and
 * their done states, user mapping, date range, two boolean options and a request item id.
 */
package com.ibm.team.tpt.web.dtos;

public class MSPImportDTO {

    public String planId;   
    public String planIdInXML;
    public String projectAreaName;
    public String mspMappedSummaryTask;
    public String mspMappedTask;
    public boolean mspCreateNewTasksOnly;
    public boolean mspResolveCompletedTasks;
    public String mspSummaryTaskMappedDoneStateId;
    public String mspTaskMappedDoneStateId;
    public String mspMappedUsers;
    public String mspDateRange;
    public String importRequestItemId;
}
