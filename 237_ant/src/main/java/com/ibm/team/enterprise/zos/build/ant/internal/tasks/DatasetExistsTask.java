/*
 * Wraps one data set existence check as an Ant task: the constructor fixes the component and data
 * set name, execute runs the check through ZOS, and exists reports the stored outcome afterward.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.tasks;

import com.ibm.team.enterprise.zos.build.ant.internal.utils.ZOS;
import com.ibm.teamz.build.ant.zos.exceptions.ZosException;

import org.apache.tools.ant.ProjectComponent;
import org.apache.tools.ant.Task;

public class DatasetExistsTask extends Task {

	private ProjectComponent projectComponent;
	private String dsname;
	private boolean exists;

	public DatasetExistsTask(ProjectComponent projectComponent, String dsname) {
		this.projectComponent = projectComponent;
		this.dsname = dsname;
	}
	
	public void execute() {
		try {
			// If ZosException is thrown, only the stack trace is printed, and exists keeps its
			// earlier value.
			exists = ZOS.datasetExists2(projectComponent, dsname);
		} catch (ZosException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false until execute has stored a successful result.
	 */
	public boolean exists() {
		return exists;
	}
	
}
