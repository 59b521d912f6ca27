package com.ibm.team.enterprise.deployment.taskdefs;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Loads a package using Connect:Direct
 *
 */
public class ConnectDirectLoadTask extends Task {

	/*
	 * (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		// Logs one line and then always fails the build. No load is performed.
		Project proj = getProject();
		proj.log("Connect:Direct Loading Task");
		
		// Throw an exception until the task is implemented
		throw new BuildException("Task not implemented"); 
	}
}
