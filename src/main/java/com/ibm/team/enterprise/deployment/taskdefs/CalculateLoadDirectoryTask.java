package com.ibm.team.enterprise.deployment.taskdefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.osgi.util.NLS;

/**
 * Calculates the load directory value.  
 *
 */
public class CalculateLoadDirectoryTask extends Task {

	
	/**
	 *
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		
		Project proj = getProject();
		
		// the main root dircetory where the remote packages are stored
		String remotePackageRootDirValue = proj.getProperty("team.deploy.common.remotePackageRoot.dir");
		
		// the main root dircetory where the local pacakges are stored
		String localPackageRootDirValue = proj.getProperty("team.deploy.common.localPackageRoot.dir");
		
		// the name of the Application Package
		String applicationNameValue = proj.getProperty("team.deploy.common.applicationName");
		
		// the version in use
		String versionValue = proj.getProperty("team.deploy.common.version");
		
		// is the package a complete package.
		String isCompletePackageValue = proj.getProperty("team.deploy.common.isCompletePackage");
		
		// this must end in a file separator
		remotePackageRootDirValue =  addFileSeparatorIfNeeded(remotePackageRootDirValue);
		// Later paths are built by plain concatenation, so both roots need a trailing separator.
		// For example, "/pkgs" becomes "/pkgs/", and "/pkgs/" + "App" gives "/pkgs/App". Both
		// properties must be set, because a null root fails in endsWith.
		localPackageRootDirValue =  addFileSeparatorIfNeeded(localPackageRootDirValue);
		
		// the long value of the last package we loaded
		long lastLoadPackageTimeStamp = -1; // inital value.
		
		// any value that the user set in the property
		String lastLoadPackageTimeStampString = proj.getProperty("team.deploy.common.lastLoadTimeStamp");
		
		// An empty value, or one starting with "$" (an Ant reference such as "${x}" left
		// unexpanded), keeps -1. Then every complete package with a non-negative timestamp counts
		// as newer. Any other non-numeric value throws NumberFormatException.
		if (lastLoadPackageTimeStampString != null && !lastLoadPackageTimeStampString.equals("") && !lastLoadPackageTimeStampString.startsWith("$")) {
			lastLoadPackageTimeStamp = Long.parseLong(lastLoadPackageTimeStampString);
		}
		
		// the long value of the last aupdate package we loaded
		long lastLoadUpdatePackageTimeStamp = -1; // inital value.
		
		String lastLoadUpdatePackageTimeStampString = proj.getProperty("team.deploy.common.lastUpdateLoadTimeStamp");
		
		// Same rules as the complete-package timestamp. The default of -1 lets any update package
		// qualify.
		if (lastLoadUpdatePackageTimeStampString != null && !lastLoadUpdatePackageTimeStampString.equals("") && !lastLoadUpdatePackageTimeStampString.startsWith("$")) {
			lastLoadUpdatePackageTimeStamp = Long.parseLong(lastLoadUpdatePackageTimeStampString);
		}
		
		
		String remoteDirString = new String(remotePackageRootDirValue);
		File remoteDir = new File(remoteDirString);
			
		// check the remote package root directory exists
		if (!remoteDir.exists()) {
			throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_REMOTE_PACKAGE_ROOT_DIR_DOES_NOT_EXIST_ERROR_MSG,remoteDir));
		}
		
		// The remote layout is checked one level at a time: root, then application, then version.
		// Each missing level gets its own error.
		remoteDirString = remoteDirString + applicationNameValue;
		
		remoteDir = new File(remoteDirString);
			
		// check the remote directory exists for the application
		if (!remoteDir.exists()) {
			throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_REMOTE_DIRECTORY_DOES_NOT_EXIST_ERROR_MSG, remoteDir, applicationNameValue));	
		}
		
		remoteDirString = remoteDirString + File.separator +versionValue;
		
		remoteDir = new File(remoteDirString);
			
		// check the remote directory exists for the version
		if (!remoteDir.exists()) {
			throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_REMOTE_DIRECTORY_DOES_NOT_EXIST_FOR_VRESION_ERROR_MSG, new Object[] { remoteDir, applicationNameValue, versionValue } ));	
		}
		
	
		// get all the files in the remote dir
		File[] allFiles = remoteDir.listFiles();
		
		List<File> allDirs = new ArrayList<File>();
		
		for (File file : allFiles) {
			
			// Complete packages are directories named "C" followed by a timestamp, such as
			// "C1700000000". The rest of the name is later parsed as a long, so a non-numeric
			// suffix aborts the task.
			if (file.isDirectory() && file.getName().startsWith("C")) {
				allDirs.add(file);
			}
		}
		
		// check we have complete packages.
		if (allDirs.size() == 0) {
			throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_NO_COMPLETE_PACKAGE_TO_LOAD_ERROR_MSG, remotePackageRootDirValue));
		}
		
		// With Boolean.parseBoolean, only "true" in any case selects this branch. Unset or other
		// values take the update-package path below.
		if (Boolean.parseBoolean(isCompletePackageValue)) { // then we have been asked to load complete packages only
			
			// indicates whether there are any packages to load.
			boolean isSomethingToLoad = false;
		
			for (File temp : allDirs) {
				
				String tempName = temp.getName();
				
				String tempNameWithoutPrefix = tempName.substring(1);
				
				// get the long values of the directory name
				long timestamp = Long.parseLong(tempNameWithoutPrefix);
				
				// check we have something to load.
				if (timestamp > lastLoadPackageTimeStamp) {
					
					// The local path mirrors the remote one:
					// localRoot/application/version/C<timestamp>.
					String localPackageDirString = new String(localPackageRootDirValue + applicationNameValue + File.separator + versionValue + File.separator + tempName);
					
					File localPackageDir = new File(localPackageDirString);
					
					// check it exists
					if (!localPackageDir.exists()) {
						
						boolean success = localPackageDir.mkdirs();
						
						if (!success) {
							throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_LOCAL_PACKAGE_DIR_COULD_NOT_BE_CREATED_ERROR_MSG, localPackageDirString));	
						}

						// the "remote.package.dir" property
						proj.setProperty("team.deploy.common.remotePackage.dir", temp.getAbsolutePath());
						
						// the "local.package.dir" property
						proj.setProperty("team.deploy.common.localPackage.dir", localPackageDirString);

						// the "new.load.timestamp" property
						proj.setProperty("team.deploy.common.newLoadTimeStamp", tempNameWithoutPrefix);
						
						isSomethingToLoad = true;
					}
					
					// Only the first directory in listing order that is newer than the last load
					// is considered. If its local directory already exists, no properties are set
					// and the check below fails.
					break;
					
					
				} 
				// else NOOP
					
			}
			
			// check we have something to load
			if (!isSomethingToLoad) {
				
				throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_NO_COMPLETE_PACKAGE_TO_LOAD_NEWER_THAN_TIMESTAMP_ERROR_MSG, remotePackageRootDirValue, lastLoadPackageTimeStamp));
			}
			
			// Complete-package mode ends here, so the update-package search does not run.
			return;
		}
		
		// will be set to true in the loop below if we find the complete package.
		boolean isCompletePackageFound = false;
		
		for (File temp : allDirs) {
			
			String tempName = temp.getName();
			
			String tempNameWithoutPrefix = tempName.substring(1);
			
			// the timestamp of this package
			long timestamp = Long.parseLong(tempNameWithoutPrefix);
			
			// In update mode the last load timestamp must exactly match an existing C directory.
			// Its U subdirectories hold the updates.
			if ( timestamp == lastLoadPackageTimeStamp) { // we have found the complete package so
														  // we need to process the update packages.
				
				isCompletePackageFound = true;
				
				// now we need to get a list of the update dirs
			
				File[] allUpdateFiles = temp.listFiles();
			
				List<File> allUpdateDirs = new ArrayList<File>();
			
				for (File file : allUpdateFiles) {
				
					// Update packages are subdirectories named "U" plus a long timestamp, compared
					// against lastUpdateLoadTimeStamp.
					if (file.isDirectory() && file.getName().startsWith("U")) {
						allUpdateDirs.add(file);
					}
				}
				
				// check we have update packages.
				if (allUpdateDirs.size() == 0) {
					throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_NO_UPDATE_PACKAGE_TO_LOAD_ERROR_MSG, temp.getAbsolutePath()));
				}
				
				// indicates whether there are any packages to load.
				boolean isSomethingToLoad = false;
				
				for (File updateTemp : allUpdateDirs) {
				
					String updateTempName = updateTemp.getName();
				
					String updateTempNameWithoutPrefix = updateTempName.substring(1);
				
				
					// get the long values of the directory name
					long updateTimestamp = Long.parseLong(updateTempNameWithoutPrefix);
				
					// check we have something to load.
					if (updateTimestamp > lastLoadUpdatePackageTimeStamp) {
					
						String localPackageDirString = new String(localPackageRootDirValue + applicationNameValue +  File.separator + versionValue + File.separator + tempName + File.separator + updateTempName);
					
						File localPackageDir = new File(localPackageDirString);
					
						// check it exists
						if (!localPackageDir.exists()) {
						
							boolean success = localPackageDir.mkdirs();
						
							// A failed mkdirs is not thrown here. It reaches the break with
							// nothing set and ends in the no-update-package error. On success,
							// newLoadTimeStamp is set to the complete package's timestamp, not the
							// update's.
							if (!success) {
								// continue
							} else {
								// the "remote.package.dir" property
								proj.setProperty("team.deploy.common.remotePackage.dir", updateTemp.getAbsolutePath());
							
								// the "local.package.dir" property
								proj.setProperty("team.deploy.common.localPackage.dir", localPackageDirString);
						
								// the "new.load.timestamp" property
								proj.setProperty("team.deploy.common.newLoadTimeStamp", tempNameWithoutPrefix);
						
								// the "new.update.load.timestamp" property
								proj.setProperty("team.deploy.common.newUpdateLoadTimeStamp", updateTempNameWithoutPrefix);
							
								isSomethingToLoad = true;
							}
						}
					
						// As with complete packages, only the first newer update directory in
						// listing order is considered.
						break;
					} 
				} // end for (File updateTemp : allUpdateDirs)
				
				
				
				// check we have something to load
				if (!isSomethingToLoad) {
				
					throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_NO_UPDATE_PACKAGE_TO_LOAD_NEWER_THAN_TIMESTAMP_ERROR_MSG, temp.getAbsolutePath(), lastLoadUpdatePackageTimeStamp ));
				}
				
				// Every failure above throws, so reaching here means the properties were set. Any
				// remaining C directories are not examined.
				break; // we've finished
				
			}
		
			
		}
		
		// Also reached when lastLoadTimeStamp is unset, since -1 matches no directory with a
		// non-negative timestamp.
		if (!isCompletePackageFound) {
			throw new BuildException(NLS.bind(Messages.CalculateLoadDirectoryTask_NO_COMPLETE_PACKAGE_THAT_MATCHES_TIMESTAMP_OF_LAST_LOAD_ERROR_MSG, remotePackageRootDirValue, lastLoadPackageTimeStamp));
		}
	}
	
	
	  /**
	   * Appends File.separator unless the path already ends with it. For example, on Unix "/a"
	   * becomes "/a/" and "/a/" is unchanged.
	   */
	  private String addFileSeparatorIfNeeded(String path) {
	  
	  	if (!path.endsWith(File.separator)) {
	  		return path.concat(File.separator);
	  	}
	  	
	  	return path;
	  	
	  }
	  
	 
}
