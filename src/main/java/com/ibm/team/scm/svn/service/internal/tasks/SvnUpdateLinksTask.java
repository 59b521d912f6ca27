/*
 * Registers the scheduled link update under the task id "updateLinksTask" and supplies the SVNKit
 * operation it runs.
 */
package com.ibm.team.scm.svn.service.internal.tasks;

public class SvnUpdateLinksTask extends UpdateLinksTask {

	public static final String TASK_ID = "updateLinksTask";

	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	protected UpdateLinksOperation createUpdateLinksOperation() {
		return new SvnUpdateLinksOperation(this);
	}

}
