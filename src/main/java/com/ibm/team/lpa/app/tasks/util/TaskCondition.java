package com.ibm.team.lpa.app.tasks.util;

import com.ibm.team.lpa.automation.IExecutionContext;

/**
 * Subclasses decide, from the execution context alone, whether a wrapped task runs.
 */
public abstract class TaskCondition {

    /**
     * Indicates if the associated task should run.
     */
    public abstract boolean shouldRun(IExecutionContext context);

}
