package com.ibm.team.enterprise.deployment.taskdefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * Calculates the directory where the files to be deployed first reside.  For complete 
 * packages, this is just the package root directory in the local package root containing
 * only alpha C* named directories (ignoring any Update information).  For Update packages,
 * this locates the appropriate complete package root directory (C timestamp directory) and
 * searches it for the Update package root directory (U timestamp directory) to be loaded and deployed.
 * 
 * @ant.task category="Deploy"
 */
public class CalculateDeployDirectoryTask extends Task {
	
	// =================================================================================================
	/**
	 * Limited class constructor
	 */
	public CalculateDeployDirectoryTask() {
	}
		
	// =================================================================================================
	/**
	 * Main Task execution method
	 */
	public void execute() throws BuildException {
		
		// Task Parameters - Project Properties
		Project proj = getProject();
		String localPackageRootDirValue = proj.getProperty("team.deploy.common.localPackageRoot.dir");
		String applicationNameValue = proj.getProperty("team.deploy.common.applicationName");
		String versionValue = proj.getProperty("team.deploy.common.version");
		String isCompletePackageValue = proj.getProperty("team.deploy.common.isCompletePackage");
		
		// Ensure end file separator
		localPackageRootDirValue = addFileSeparatorIfNeeded(localPackageRootDirValue);
		
		// Examine previous deploy timestamps
		long lastDeployPackageTimeStamp = -1;
		// A value of -1 means no complete package was deployed yet, so any non-negative C
		// timestamp counts as newer.
		String lastDeployPackageTimeStampString = proj.getProperty("team.deploy.common.lastDeployTimeStamp");
		// Unset, empty or unexpanded "${...}" property text all leave the default. Any other
		// non-numeric text throws NumberFormatException.
		if (lastDeployPackageTimeStampString != null && !lastDeployPackageTimeStampString.equals("") && !lastDeployPackageTimeStampString.startsWith("$")) {
			lastDeployPackageTimeStamp = Long.parseLong(lastDeployPackageTimeStampString);
		}
		
		long lastDeployUpdatePackageTimeStamp = -1;
		String lastDeployUpdatePackageTimeStampString = proj.getProperty("team.deploy.common.lastUpdateDeployTimeStamp");
		if (lastDeployUpdatePackageTimeStampString != null && !lastDeployUpdatePackageTimeStampString.equals("") && !lastDeployUpdatePackageTimeStampString.startsWith("$")) {
			lastDeployUpdatePackageTimeStamp = Long.parseLong(lastDeployUpdatePackageTimeStampString);
		}
		
		// Ensure we don't deploy anything older than the last rollback
		long lastRollbackTimestamp = 0;
		String lastRollbackPackageTimeStampString = proj.getProperty("team.deploy.common.lastRollbackTimeStamp");
		if (lastRollbackPackageTimeStampString != null && !lastRollbackPackageTimeStampString.equals("") && !lastRollbackPackageTimeStampString.startsWith("$")) {
			lastRollbackTimestamp = Long.parseLong(lastRollbackPackageTimeStampString);
		}
		
		// Construct the local application version directory path
		String localApplicationDirString = new String(localPackageRootDirValue + applicationNameValue + File.separator + versionValue);
	
		// parseBoolean is true only for "true" in any case. A missing or other value takes the
		// Update path.
		if (Boolean.parseBoolean(isCompletePackageValue)) {
			
			// Get reference to local root directory
			File appVersionDir = new File(localApplicationDirString);
			// When the version directory is missing, neither branch sets a property or throws, and
			// the task ends silently.
			if (appVersionDir.exists()) {
	
				// Retrieve Timestamp directory list
				File[] allFiles = appVersionDir.listFiles();
				List<File> allDirs = new ArrayList<File>();
				for (File file : allFiles) {
					if (file.isDirectory() && file.getName().startsWith("C")) {
						allDirs.add(file);
					}
				}
				if (allDirs.size() == 0) {
					throw new BuildException(NLS.bind(Messages.CalculateDeployDirectoryTask_NO_COMPLETE_PACKAGE_FOUND_ERROR_MSG, localApplicationDirString));
				}
				
				// Pick the first complete package newer than the last deploy and the last rollback
				boolean isSomethingToDeploy = false;
				// Candidates are taken in the order listFiles returns them; the list is not
				// sorted. Every C name must be "C" plus digits, or parseLong aborts the task.
				for (Iterator<File> iter = allDirs.iterator(); iter.hasNext();) {
					File temp = (File)iter.next();
					String tempName = temp.getName();
					String tempNameWithoutPrefix = tempName.substring(1);
					long timestamp = Long.parseLong(tempNameWithoutPrefix);
					// Example: last deploy 100 and rollback 150 skip C120 and accept C200.
					if (timestamp > lastDeployPackageTimeStamp && timestamp > lastRollbackTimestamp) {
						proj.setProperty("team.deploy.common.deployPackage.dir", temp.getAbsolutePath());
						proj.setProperty("team.deploy.common.newDeployTimeStamp", tempNameWithoutPrefix);
						isSomethingToDeploy = true;
						break;
					}
				}
				
				if (!isSomethingToDeploy) {
					throw new BuildException(NLS.bind(Messages.CalculateDeployDirectoryTask_NO_COMPLETE_PACKAGE_FOUND_NEWER_THAN_TIMESTAMP_ERROR_MSG, 
							localApplicationDirString, lastDeployPackageTimeStamp));
				}
				
			}
		} else {
			
			// Get reference to local root directory
			File appVersionDir = new File(localApplicationDirString);
			if (appVersionDir.exists()) {
	
				// Retrieve Timestamp directory list
				File[] allFiles = appVersionDir.listFiles();
				List<File> allDirs = new ArrayList<File>();
				for (File file : allFiles) {
					if (file.isDirectory() && file.getName().startsWith("C")) {
						allDirs.add(file);
					}
				}
				if (allDirs.size() == 0) {
					throw new BuildException(NLS.bind(Messages.CalculateDeployDirectoryTask_NO_COMPLETE_PACKAGE_IN_LOCAL_PACKAGE_ROOT_DIR_ERROR_MSG, localApplicationDirString));
				}
				
				// Find the complete package matching the last deployed complete package
				boolean isCompletePackageFound = false;
				// Update packages must sit under the exact complete package last deployed. A
				// missing last-deploy timestamp (-1) never matches, so the check below throws.
				for (Iterator<File> iter = allDirs.iterator(); iter.hasNext();) {
					File temp = (File)iter.next();
					String tempName = temp.getName();
					String tempNameWithoutPrefix = tempName.substring(1);
					long timestamp = Long.parseLong(tempNameWithoutPrefix);
					if (timestamp == lastDeployPackageTimeStamp) {
						isCompletePackageFound = true;
						
						// Retrieve Update timestamp directory list
						File[] allUpdateFiles = temp.listFiles();
						List<File> allUpdateDirs = new ArrayList<File>();
						for (File file : allUpdateFiles) {
							if (file.isDirectory() && file.getName().startsWith("U")) {
								allUpdateDirs.add(file);
							}
						}
						if (allUpdateDirs.size() == 0) {
							throw new BuildException(NLS.bind(Messages.CalculateDeployDirectoryTask_NO_UPDATE_PACKAGE_FOUND_IN_COMPLETE_PACKAGE_ROOT_DIR_ERROR_MSG, temp.getAbsolutePath()));
						}
						
						// Pick the first update package newer than the last update deploy and the last rollback
						boolean isSomethingToLoad = false;
						for (Iterator<File> updateIter = allUpdateDirs.iterator(); updateIter.hasNext();) {
							File updateTemp = (File)updateIter.next();
							String updateTempName = updateTemp.getName();
							String updateTempNameWithoutPrefix = updateTempName.substring(1);
							long updateTimestamp = Long.parseLong(updateTempNameWithoutPrefix);
							// Example: last update 250 and rollback 0 skip U250 and accept U300.
							if (updateTimestamp > lastDeployUpdatePackageTimeStamp && updateTimestamp > lastRollbackTimestamp) {
								proj.setProperty("team.deploy.common.deployPackage.dir", updateTemp.getAbsolutePath());
								// The complete timestamp is passed on unchanged. For C100/U300
								// this gives newDeployTimeStamp 100 and newUpdateDeployTimeStamp
								// 300.
								proj.setProperty("team.deploy.common.newDeployTimeStamp", tempNameWithoutPrefix);
								proj.setProperty("team.deploy.common.newUpdateDeployTimeStamp", updateTempNameWithoutPrefix);
								isSomethingToLoad = true;
								break;
							}
						}
						
						if (!isSomethingToLoad) {
							throw new BuildException(NLS.bind(Messages.CalculateDeployDirectoryTask_NO_UPDATE_PACKAGE_TO_DEPLOY_NEWER_THAN_TIMESTAMP_ERROR_MSG, temp.getAbsolutePath(), lastDeployUpdatePackageTimeStamp));		
						}
						// Only the first matching complete package is searched.
						break;
					} 
				}
				if (!isCompletePackageFound) {
					throw new BuildException(NLS.bind(Messages.CalculateDeployDirectoryTask_NO_COMPLETE_PACKAGE_MATCHING_PREVIOUS_DEPLOY_COMPLETE_TIMESTAMP_ERROR_MSG, 
							localApplicationDirString, lastDeployPackageTimeStamp));
				}
			}
		}
	}
	
	// =================================================================================================
	/**
	 * Helper method to check if the passed path ends with the file.separator.
	 * Add if not there
	 * 
	 * @param path - the path to check
	 */
	private String addFileSeparatorIfNeeded(String path) {
		// An unset property reaches here as null and throws NullPointerException. Example: "/pkg"
		// becomes "/pkg/" with "/" separator.
		if (!path.endsWith(File.separator)) {
			return path.concat(File.separator);
		}
		return path;
	}
	
}
