package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.enterprise.automation.parsers.ContainerMappingDocument;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.File;
import java.io.FileInputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * Checks that the remote package root directory exists and is readable,
 * that an existing local package root directory is accessible, and that
 * a given restore mapping file exists and is valid.
 * 
 *
 */
public class CheckDeploymentPropertiesTask extends Task {
	
	/**
	 * Class constructor
	 *
	 */
	public CheckDeploymentPropertiesTask() {
		super();
	}
	
	/**
	 * Executes the task logic to ensure the remote and local package 
	 * directories and the restore mapping file are valid.
	 * 
	 * @throws BuildException
	 */
	public void execute() throws BuildException {
		
		Project proj = getProject();
		
		String isLoadMethodFTPString = proj.getProperty("isLoadMethodFTP");
		
		boolean isLoadMethodFTP = Boolean.parseBoolean(isLoadMethodFTPString);
		
		// Only "true" in any case counts, and it skips every check below, including the restore
		// mapping file. An unset or other value means false.
		if (isLoadMethodFTP) { // then this is a ftp load so this check is not valid.
			return;
		}
		
		
		
		String remotePackageRootDirPath = proj.getProperty("team.deploy.common.remotePackageRoot.dir");
		
		
		// The property must be set. The root must exist, be a directory and be readable, and each
		// failure has its own error.
		File remotePackageRootDir = new File(remotePackageRootDirPath);
		
		// then check it exists
		if (remotePackageRootDir.exists()) {
			
			// then check it is a directory
			if (remotePackageRootDir.isDirectory()) {
				
				// then check we have read access to it.
				if (!remotePackageRootDir.canRead()) {
					throw new BuildException(NLS.bind(Messages.CheckDeploymentPropertiesTask_DO_NOT_HAVE_READ_ACCESS_TO_REMOTE_PACKAGE_ROOT_DIRECTORY_ERROR_MSG, remotePackageRootDirPath));
				}
			} else { // file exists but is not a directory
				throw new BuildException(NLS.bind(Messages.CheckDeploymentPropertiesTask_REMOTE_PACKAGE_ROOT_IS_NOT_A_DIRECTORY_ERROR_MSG, remotePackageRootDirPath));
			} // END: else
		} else { // the remote package root dir does not exist, throw the error.	
			throw new BuildException(NLS.bind(Messages.CheckDeploymentPropertiesTask_PACKAGE_ROOT_DIR_DOES_NOT_EXIST_ERROR_MSG, remotePackageRootDirPath));	
		} // END: remotePackageRootDir.exists()
		
		
		String localPackageRootDirPath = proj.getProperty("team.deploy.common.localPackageRoot.dir");
		
	
		File localPackageRootDir = new File(localPackageRootDirPath);
		
		// then we need to check the local package root
		if (localPackageRootDir.exists()) {
					
			// then check it is a directory
			if (!localPackageRootDir.isDirectory()) {
				throw new BuildException(NLS.bind(Messages.CheckDeploymentPropertiesTask_LOCAL_PACKAGE_ROOT_IS_NOT_A_DIRECTORY_ERROR_MSG, localPackageRootDirPath));
			}
			
			// then check we have read access to it.
			if (!localPackageRootDir.canRead()) {
				throw new BuildException(NLS.bind(Messages.CheckDeploymentPropertiesTask_NO_READ_ACCESS_TO_LOCAL_PACKAGE_ROOT_ERROR_MSG, localPackageRootDirPath));
			}
			
			// then check we have write access to it.
			if (!localPackageRootDir.canWrite()) {
				throw new BuildException(NLS.bind(Messages.CheckDeploymentPropertiesTask_NO_WRITE_ACCESS_TO_LOCAL_PACKAGE_ROOT_ERROR_MSG, localPackageRootDirPath));
			}
		}
		
		
		String restoreMappingPath = proj.getProperty("team.deploy.common.restoreMappingPath");
		
		// An unset or blank mapping path skips the restore mapping check entirely.
		if(restoreMappingPath != null && restoreMappingPath.trim().length() > 0) {
			File restoreMappingFile = new File(restoreMappingPath);
		
			// then check it exists
			if(restoreMappingFile.exists() == false) {
				throw new BuildException(NLS.bind(Messages.CheckDeploymentPropertiesTask_RESTORE_MAPPING_FILE_DOES_NOT_EXIST_ERROR_MSG, restoreMappingPath));
			} else {
				// validate Container Mapping Document against XML Schema (only for DZ Def File Version>3.0)
				if (CheckDeploymentVersions.isDefinitionVersionGreaterThan30(proj)) {
					ContainerMappingDocument parser = new ContainerMappingDocument();
				    try {
				      // Any exception from opening, validating or closing the file becomes a
				      // BuildException carrying its message.
				      FileInputStream fileInput = new FileInputStream(restoreMappingFile);
				      parser.validate(fileInput);
				      fileInput.close();
				    } catch(Exception e) {
				      // Couldn't validate the restore mapping file
				      throw new BuildException(NLS.bind(Messages.CheckDeploymentPropertiesTask_OVERRIDE_MAPPING_PATH_VALIDATION_ERROR_MSG, e.getMessage()), e);
				    }
				}
			}
		}
	}
	
}
