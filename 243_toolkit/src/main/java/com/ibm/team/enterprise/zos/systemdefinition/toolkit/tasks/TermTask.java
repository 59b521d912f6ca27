/*
 * Ends a run by dropping the shared init instance. This task does not log out or shut down the
 * platform.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractInitTask;

import org.apache.tools.ant.Task;

public class TermTask extends Task {

	
	/**
	 * Clears the shared init task instance
	 */
	public void execute() 
	{
		AbstractInitTask.clearInstance();
	}
}
