/*
 * Checks team.package.luw.buildRoot.dir before packaging. The path must exist, be a directory, be
 * readable and hold at least one entry, and each failed check throws a BuildException with its own
 * message.
 */
package com.ibm.team.luw.packaging.taskdefs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

public class CheckLUWPackagePropertiesTask extends Task {

	/**
	 * Default constructor 
	 */
	public CheckLUWPackagePropertiesTask(){
		
	}
	
	
	@Override
	public void execute() throws BuildException {
		
		Project proj = this.getProject();
		
		String buildRootDirPath = proj.getProperty("team.package.luw.buildRoot.dir"); //$NON-NLS-1$
		// If the property is unset, new File(null) throws a NullPointerException instead of one of
		// the BuildExceptions below.
		File buildRootDir = new File(buildRootDirPath);
		if (buildRootDir.exists()){
			if (buildRootDir.isDirectory()){
				if (buildRootDir.canRead()){
					// A directory's length() is platform dependent, so the listFiles check below
					// decides emptiness; listFiles returning null on an I/O error is reported as
					// empty too.
					if (buildRootDir.length() == 0){
						throw new BuildException(NLS.bind(Messages.CheckLUWPackagePropertiesTask_BUILD_ROOT_DIRECTORY_IS_EMPTY_ERROR_MSG, buildRootDirPath));
					}
					File[] files = buildRootDir.listFiles();
					if (files == null || files.length == 0){
						throw new BuildException(NLS.bind(Messages.CheckLUWPackagePropertiesTask_BUILD_ROOT_DIRECTORY_IS_EMPTY_ERROR_MSG, buildRootDirPath));
					}
				}
				else{
					throw new BuildException(NLS.bind(Messages.CheckLUWPackagePropertiesTask_NO_ACCESS_BUILD_ROOT_DIRECTORY_ERROR_MSG, buildRootDirPath));
				}
			}
			else{
				throw new BuildException(NLS.bind(Messages.CheckLUWPackagePropertiesTask_BUILD_ROOT_NOT_A_DIRECTORY_ERROR_MSG, buildRootDirPath));
			}
		}
		else{
			throw new BuildException(NLS.bind(Messages.CheckLUWPackagePropertiesTask_BUILD_ROOT_DOES_NOT_EXIST_ERROR_MSG, buildRootDir));
		}
	}
	

}
