package com.ibm.team.enterprise.deployment.taskdefs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class CheckRollbackDirectoryTask extends Task {
	protected String baseDir;

	/**
	 * Set the base directory.
	 *
	 * @param baseDir the base directory
	 */
	public void setBaseDir(String baseDir) {
	    this.baseDir = baseDir;
	}
	
	/**
	 * Runs only for definition versions above 3.0. In that case restoreRollbackDir must be set. A
	 * missing directory is both logged at error level and thrown.
	 */
	public void execute() throws BuildException {
		Project proj = getProject();

		if(isDefinitionVersionGreaterThan30(proj)) {
			String rollbackDirString = proj.getProperty("restoreRollbackDir");
		
			File rollbackDir = new File(rollbackDirString);
			
			// The dir may not exist if the user has manually deleted
			// the last rollback archive.
			if (rollbackDir.exists()) {
				return; // no problems
			} else { // we have a problem
						
		
				proj.log(NLS.bind(Messages.CheckRollbackDirectoryTask_ROLLBACK_DOES_NOT_EXIST, rollbackDirString), Project.MSG_ERR);
				
				throw new BuildException(NLS.bind(Messages.CheckRollbackDirectoryTask_ROLLBACK_DOES_NOT_EXIST, rollbackDirString));
					
			}
		}
	}
	/**
	 * This is a string comparison, not a numeric one. "3.0.1" and "3.1" compare greater than
	 * "3.0.0", while "3.0" and "3.0.0" do not.
	 */
	private boolean isDefinitionVersionGreaterThan30(Project project) {
		if(project.getProperty("team.deploy.common.definition.version") != null) {
			if(project.getProperty("team.deploy.common.definition.version").compareTo("3.0.0") > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
