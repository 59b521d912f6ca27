/*
 * Undoes an LUW deployment in the runtime directory, using rollbackManifest.xml from the rollback
 * directory when the definition version is above 3.0. It deletes each resource of the deleted
 * containers, removes any container marked DELETE once it is empty, then deletes each resource of
 * the updated containers. Every deletion goes through deleteFile. For 3.0 or earlier it only sets
 * team.deploy.common.30BuildDef. In both cases it then flags whether backup.zip exists in the
 * rollback directory.
 */
package com.ibm.team.luw.deployment.taskdefs;

import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.deployment.toolkit.util.CheckDeploymentVersions;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * Task to delete files during rollback.
 *
 */
public class LUWRollbackTask extends Task {

	/**
	 * Both come from task attributes and are joined with File.separator to build every path.
	 */
	String rollbackDir = null;
	String runtimeDir = null;

	@Override
	public void execute() throws BuildException {
		
		Project project = getProject();
		try {

			if(CheckDeploymentVersions.isDefinitionVersionGreaterThan30(project)){

				File rollbackManifestFile = new File(rollbackDir + File.separator + "rollbackManifest.xml");

				if (!rollbackManifestFile.exists()) {
					throw new BuildException(Messages.LUWRollbackTask_ROLLBACK_MANIFEST_DOES_NOT_EXIST_ERROR_MSG);
				}
				Manifest rollbackManifest = ManifestReader.getInstance().getManifest(rollbackManifestFile);

				List<Container> deleteContainers = rollbackManifest.getDeletedContainers();
				List<Container> updateContainers = rollbackManifest.getUpdatedContainers();

				/************************************
				 * First pass for deleting files and folders that were created
				 ***********************************/

				for (Container c : deleteContainers) {
					Iterator<Resource> iter = c.getResourcesIterator();
					while(iter.hasNext()) {
						Resource resource = iter.next();
						
						deleteFile(runtimeDir +  File.separator + c.getName() + File.separator + resource.getName(), project);
						
					}
					File containerFile = new File(runtimeDir +  File.separator + c.getName());
					// A DELETE container is removed only when listFiles returns no entries, or
					// null, as File does for a missing path or non-directory; deleteFile then
					// skips a missing path.
					if(c.getChangeType().equals("DELETE")) {
						if (containerFile.listFiles() == null || containerFile.listFiles().length == 0) {
							deleteFile(runtimeDir +  File.separator + c.getName(), project);
						}
					}
				}

				/************************************
				 * Second pass for deleting folders that were created
				 ***********************************/

				for (Container c : deleteContainers) {
					// A second pass is needed because a parent folder becomes empty only after its
					// child folders are removed; for example a is kept while a/b exists, and is
					// removed here once a/b is gone.
					File containerFile = new File(runtimeDir +  File.separator + c.getName());
					if(c.getChangeType().equals("DELETE")) {
						if (containerFile.listFiles() == null || containerFile.listFiles().length == 0) {
							deleteFile(runtimeDir +  File.separator + c.getName(), project);
						}
					}
				}

				/**************************************
				 * Deleting files that were updated
				 **************************************/

				for (Container c : updateContainers) {
					Iterator<Resource> iter = c.getResourcesIterator();

					while(iter.hasNext()) {
						Resource resource = iter.next();

						// Updated resources are deleted, not restored, by this task.
						deleteFile(runtimeDir +  File.separator + c.getName()  + File.separator + resource.getName(), project);
					}
				}
			}
			else {
				project.setProperty("team.deploy.common.30BuildDef","true");
			}
		}
		catch(Exception ex) {
			throw new BuildException (ex.getMessage(), ex);
		}


		// Runs after the try for both version branches, so backupZipExists is set only when the
		// rollback directory holds backup.zip.
		File backUpZip = new File(rollbackDir + File.separator + "backup.zip");
		if(backUpZip.exists()){
			project.setProperty("team.deploy.luw.temp.backupZipExists", "true");
		}

	}

	/**
	 * A missing path is only logged and skipped, so repeated entries do not fail the rollback;
	 * File.delete also fails on a non-empty directory, which raises a BuildException here.
	 */
	public void deleteFile(String filePath, Project proj) throws BuildException {
		proj.log(NLS.bind(Messages.LUWRollbackTask_CHECKING_FILE_LOG_MSG, filePath));

		File resourceFile = new File(filePath);

		if (resourceFile.exists() == true)
		{
			if (!resourceFile.canRead()) {
				throw new BuildException(NLS.bind(Messages.LUWRollbackTask_COULD_NOT_READ_FILE_ERROR_MSG, filePath));
			}

			if (!resourceFile.canWrite()) {
				throw new BuildException(NLS.bind(Messages.LUWRollbackTask_COULD_NOT_WRITE_FILE_ERROR_MSG, filePath));
			}

			proj.log(NLS.bind(Messages.LUWRollbackTask_DELETING_FILE_LOG_MSG, filePath));
			if (!resourceFile.delete()) {

				throw new BuildException(NLS.bind(Messages.LUWRollbackTask_FAILED_TO_DELETE_FILE_ERROR_MSG, filePath));
			}
		}
	}

	/**
	 * Sets the runtime directory
	 * @param runtimeDir
	 */
	public void setRuntimeDir(String runtimeDir) {
		this.runtimeDir = runtimeDir;
	}

	/**
	 * Sets the rollback directory
	 * @param rollbackDir
	 */
	public void setRollbackDir(String rollbackDir) {
		this.rollbackDir = rollbackDir;
	}
}
