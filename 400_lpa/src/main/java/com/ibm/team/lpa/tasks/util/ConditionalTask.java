/*
 * Wraps a task behind a condition: run asks the condition with the given context and, only when it
 * returns true, runs the wrapped task with that same context.
 */
package com.ibm.team.lpa.tasks.util;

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
