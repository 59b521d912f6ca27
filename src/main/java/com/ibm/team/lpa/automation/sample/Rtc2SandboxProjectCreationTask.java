/*
 * Composite task whose constructor registers a JazzProjectCreationTask, then a
 * JazzProjectAddMemberTask, as its subtasks.
 */
package com.ibm.team.lpa.automation.sample;

import com.ibm.team.lpa.automation.CompositeTask;

public class Rtc2SandboxProjectCreationTask extends CompositeTask {

	public Rtc2SandboxProjectCreationTask() {
		addTask(new JazzProjectCreationTask());
		addTask(new JazzProjectAddMemberTask());
	}
}
