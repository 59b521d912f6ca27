package com.ibm.team.lpa.tasks.util;

import com.ibm.team.lpa.automation.IExecutionContext;

/**
 * Checks a condition for using or ignoring a task
 * 
 */
public abstract class TaskCondition {

    /**
     * @param context The {@link IExecutionContext} the task will run under
     * @return true if the task should run
     */
    public abstract boolean shouldRun(IExecutionContext context);

}
