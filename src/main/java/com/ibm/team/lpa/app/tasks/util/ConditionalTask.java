/*
 * Wraps another task so that it runs only when the condition's shouldRun returns true for the same
 * execution context; otherwise run returns without doing anything.
 */
package com.ibm.team.lpa.app.tasks.util;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

public class ConditionalTask implements ITask {
    private final ITask fTask;
    private final TaskCondition fCondition;

    public ConditionalTask(ITask task, TaskCondition condition) {
        fTask = task;
        fCondition = condition;
    }

    @Override
    public void run(IExecutionContext context) throws TaskException {
        if (fCondition.shouldRun(context)) {
            fTask.run(context);
        }
    }

}
