/*
 * Sample task whose run does nothing and throws nothing, so it completes at once.
 */
package com.ibm.team.lpa.automation.sample;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

public class JazzProjectCreationTask implements ITask {

	@Override
	public void run(IExecutionContext context) throws TaskException {
	}
}
