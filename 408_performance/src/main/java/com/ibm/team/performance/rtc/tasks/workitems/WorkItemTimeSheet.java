package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.workitem.common.model.Duration;

import java.sql.Timestamp;

/**
 * Add a timesheet entry to the current work item, starting now
 * with one hour of time spent.
 */
public class WorkItemTimeSheet extends WorkItemUtils {

    @Override
    protected String run(String[] args) throws Exception {
        
        // This connects the current userState.workItem, which a preceding create task must already
        // have set.
        connectWorkItem();
        
        Timestamp startDate = new Timestamp(System.currentTimeMillis());
        Duration timeSpent = new Duration(1*60*60*1000);  // 1 hour
        
        // The entry starts at the current time. The time code label and id are fixed strings.
        createTimesheetEntry(userState.workItem, startDate, timeSpent, "timeCodeLabel","timeCodeId");
        return null;
    }
    
}
