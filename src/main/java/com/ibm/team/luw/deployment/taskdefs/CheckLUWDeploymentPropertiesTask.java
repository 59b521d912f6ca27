/*
 * Checks the LUW runtime root directory named by the team.deploy.luw.runtimeRoot.dir property. A
 * path that does not exist passes without error. An existing path must be a directory that the
 * build can both read and write, or the build stops with a localized BuildException naming the
 * path.
 */
package com.ibm.team.luw.deployment.taskdefs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * Checks the runtime root directory property. 
 * If the directory exists, verify that it is a readable and writable directory.
 *
 */
public class CheckLUWDeploymentPropertiesTask extends Task {
	
	public void execute() throws BuildException {
		
		Project proj = getProject();

		String runtimeDirPath = proj.getProperty(ILUWDeploymentTaskConstants.PROPERTY_NAME_DEPLOY_RUNTIME_ROOT_DIR);
		File runtimeDir = new File(runtimeDirPath);

		// The checks run in the order directory, read, write, so only the first failing condition
		// is reported.
		if( runtimeDir.exists() ) {
			if(!runtimeDir.isDirectory())  {
				throw new BuildException(NLS.bind(Messages.CheckLUWDeploymentPropertiesTask_RUNTIME_ROOT_DIR_IS_NOT_A_DIRECTORY_ERROR_MSG, runtimeDirPath));
			}

			if(!runtimeDir.canRead()) {
				throw new BuildException(NLS.bind(Messages.CheckLUWDeploymentPropertiesTask_DO_NOT_HAVE_READ_ACCESS_TO_RUNTIME_ROOT_DIR_ERROR_MSG, runtimeDirPath));
			}
			
			if(!runtimeDir.canWrite()) {
				throw new BuildException(NLS.bind(Messages.CheckLUWDeploymentPropertiesTask_DO_NOT_HAVE_WRITE_ACCESS_TO_RUNTIME_ROOT_DIR_ERROR_MSG, runtimeDirPath));
			}
		}
	}
}
