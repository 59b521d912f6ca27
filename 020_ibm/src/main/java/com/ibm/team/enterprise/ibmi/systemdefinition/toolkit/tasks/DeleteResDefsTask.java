/*
 * Ant task that logs an info message and then calls deleteAllResourceDefinitions on the shared
 * InitTask instance, turning any failure into a BuildException so the build stops.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.Messages;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Deletes all RDs in the current team repository.
 */
public class DeleteResDefsTask extends Task {

	@Override
	public void execute() {
		log(Messages.DELETING_ALL_RES_DEFS, Project.MSG_INFO);
		try {
			((InitTask)InitTask.getInstance()).deleteAllResourceDefinitions();
		} catch (Exception e) {
			// The stack trace is printed here before the exception is wrapped and rethrown to Ant.
			e.printStackTrace();
			throw new BuildException(e);
		}
	}

}
