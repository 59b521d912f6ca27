/*
 * Runs a work item query through a WorkItemUtils helper built on the shared user state and fails
 * with a TeamRepositoryException when runQuery reports no results.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * 
 * Runs a work item query and fails when it returns no results.
 * 
 */
@SuppressWarnings("restriction")
public class WorkItemRunQuery extends RTCBaseTask {

    @Override
    protected String run(String[] args) throws Exception {
        // A new helper on every run, sharing this task's userState rather than this class
        // inheriting from WorkItemUtils.
        WorkItemUtils query = new WorkItemUtils(userState);
        if (!query.runQuery(true)) {
            throw new TeamRepositoryException("RunQuery returned no results");  
        }
        return null;
    }
}
