package com.ibm.team.lpa.tasks.util;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

/**
 * Executor that takes a task and a condition, and only delegates to the given task if the condition holds
 * 
 */
public class ConditionalTask implements ITask {
    private final ITask           fTask;
    private final TaskCondition   fCondition;


    /**
     * Constructor
     * 
     * @param task the task to delegate to if the condition is met
     * @param condition the condition to check before delegating to the task
     */
    public ConditionalTask(ITask task, TaskCondition condition) {
        fTask = task;
        fCondition = condition;
    }

    @Override
    public void run(IExecutionContext context) throws TaskException {
        // When the condition fails, run returns normally and the task is skipped without error. A
        // TaskException from the delegate propagates unchanged.
        if (fCondition.shouldRun(context)) {
            fTask.run(context);
        }
    }

}
