package com.ibm.team.enterprise.deployment.taskdefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.net.FTP;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.osgi.util.NLS;

/**
 * Calculates the directory needing to be loaded from a remote repository (FTP) having a designated 
 * remote package root directory. The timestamped package directories on the remote server are compared
 * to the last loaded timestamps.  For the next package to load, a corresponding local directory is
 * created to receive the files, and the remote and local directories and the new timestamps are
 * passed back as project properties.
 * 
 * @ant.task category="Deploy"
 */
public class CalculateFTPLoadDirectoryTask extends Task {
	
	// Private instance members
	private Project proj;
	/**
	 * One FTP task instance serves every listing in this run. Each call to exists or list resets
	 * its action, listing file and remote directory.
	 */
	private FTP ftp;
	
	// =================================================================================================
	/**
	 * Limited class constructor
	 */
	public CalculateFTPLoadDirectoryTask() {
	}
	
	// =================================================================================================
	/**
	 * Main Task execution method
	 */
	public void execute() throws BuildException {
		
		// Task Parameters - Project Properties
		proj = getProject();
		String remotePackageRootDirValue = proj.getProperty("team.deploy.common.remotePackageRoot.dir");
		String localPackageRootDirValue = proj.getProperty("team.deploy.common.localPackageRoot.dir");
		String applicationNameValue = proj.getProperty("team.deploy.common.applicationName");
		String versionValue = proj.getProperty("team.deploy.common.version");
		String isCompletePackageValue = proj.getProperty("team.deploy.common.isCompletePackage");
		
		// Ensure end file separator
		remotePackageRootDirValue = addFileSeparatorIfNeeded(remotePackageRootDirValue);
		localPackageRootDirValue = addFileSeparatorIfNeeded(localPackageRootDirValue);
		
		// A value of -1 means nothing was loaded yet, so any non-negative C timestamp counts as
		// newer.
		long lastLoadPackageTimeStamp = -1;
		String lastLoadPackageTimeStampString = proj.getProperty("team.deploy.common.lastLoadTimeStamp");
		// Unset, empty or unexpanded "${...}" text keeps the default. Other non-numeric text
		// throws NumberFormatException.
		if (lastLoadPackageTimeStampString != null && !lastLoadPackageTimeStampString.equals("") && !lastLoadPackageTimeStampString.startsWith("$")) {
			lastLoadPackageTimeStamp = Long.parseLong(lastLoadPackageTimeStampString);
		}
		
		long lastLoadUpdatePackageTimeStamp = -1;
		String lastLoadUpdatePackageTimeStampString = proj.getProperty("team.deploy.common.lastUpdateLoadTimeStamp");
		if (lastLoadUpdatePackageTimeStampString != null && !lastLoadUpdatePackageTimeStampString.equals("") && !lastLoadUpdatePackageTimeStampString.startsWith("$")) {
			lastLoadUpdatePackageTimeStamp = Long.parseLong(lastLoadUpdatePackageTimeStampString);
		}
		
		// FTP Parameters - Project Properties
		String hostname	= proj.getProperty("team.deploy.common.load.ftp.hostname");
		String portString = proj.getProperty("team.deploy.common.load.ftp.port");
		String userid = proj.getProperty("team.deploy.common.load.ftp.userid");
		String password	= proj.getProperty("team.deploy.common.load.ftp.password");
		// 21 is the standard FTP control port. It is used whenever no usable port property is
		// given.
		int port = 21;
		if (portString != null && !portString.equals("") && !portString.startsWith("$")) {
			port = Integer.parseInt(portString);
		} else {
			port = 21;
		}
		
		// Construct the remote directory string
		String remoteDirString = new String(remotePackageRootDirValue);
		
		ftp = new FTP();
		ftp.setProject(proj);
		// init is called before the setters, so the connection settings below are applied to an
		// initialized task.
		ftp.init();
			
		// Connection settings for the FTP session
		ftp.setServer(hostname);
		ftp.setPort(port);
		ftp.setUserid(userid);
		ftp.setPassword(password);
		
		// List the remote package root dir
		exists(remoteDirString);
		
		// Check directory - if one level down to ensure the requested package root exists
		remoteDirString = remoteDirString + applicationNameValue;
		exists(remoteDirString);
	
		remoteDirString = remoteDirString + File.separator + versionValue;			
		// Only tokens that start with "C" and contain a separator are kept.
		List<String> allDirs = list(remoteDirString, "C");
		
		if (allDirs.size() == 0) {
			throw new BuildException(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_NO_COMPLETE_PACKAGES_TO_LOAD_ERROR_MSG, remotePackageRootDirValue));
		}
		
		// parseBoolean is true only for "true" in any case. A missing value takes the Update path.
		if (Boolean.parseBoolean(isCompletePackageValue)) {
			boolean isSomethingToLoad = false;
			
			for (Iterator<String> i = allDirs.iterator(); i.hasNext();) {
	
				String temp = (String)i.next();
				String tempName = temp;
				String tempNameWithoutPrefix = tempName.substring(1);
				long timestamp = Long.parseLong(tempNameWithoutPrefix);
				// The first newer package in server listing order is taken, with no sorting. Each
				// name must be "C" plus digits.
				if (timestamp > lastLoadPackageTimeStamp) {
					// Create local directory here
					String localPackageDirString = new String(localPackageRootDirValue + applicationNameValue + File.separator + versionValue 
										+ File.separator + tempName);
					// Make the local  directory if it doesnt exist -- this creates all intermediate dirs needed also
					File localPackageDir = new File(localPackageDirString);
					// If the local directory already exists, no property is set. The break below
					// still ends the search, so the check after the loop throws.
					if (!localPackageDir.exists()) {
						boolean success = localPackageDir.mkdirs();
						if (success) {
							// Pass the package to be loaded
							proj.setProperty("team.deploy.common.remotePackage.dir", remoteDirString + File.separator + tempName);
	
							// Pass the local package directory created
							proj.setProperty("team.deploy.common.localPackage.dir", localPackageDirString);
	
							// Retrieve the timestamp of this package rather than calculating it everywhere else
							proj.setProperty("team.deploy.common.newLoadTimeStamp", tempNameWithoutPrefix);
							
							isSomethingToLoad = true;
						} else {
							throw new BuildException(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_LOCAL_PACKAGE_DIRECTORY_COULD_NOT_BE_CREATED_ERROR_MSG, localPackageDirString));
						}
					}
					// The search stops at the first newer package whether or not a directory was
					// created.
					break;
				}
			}
			if (!isSomethingToLoad) {
				throw new BuildException(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_NO_COMPLETE_PACKAGE_TO_LOAD_NEWER_THAN_LAST_TIMESTAMP_ERROR_MSG, 
						remotePackageRootDirValue, lastLoadPackageTimeStamp));
			}
			
		} else {
			boolean isCompletePackageFound = false;
		
			for (Iterator<String> i = allDirs.iterator(); i.hasNext();) {
	
				String temp = (String)i.next();
				String tempName = temp;
				String tempNameWithoutPrefix = tempName.substring(1);
				long timestamp = Long.parseLong(tempNameWithoutPrefix);
				// Update packages are searched only under the complete package last loaded. A
				// missing last-load timestamp (-1) never matches.
				if (timestamp == lastLoadPackageTimeStamp) {
					isCompletePackageFound = true;
					
					String absoluteTempPath = remoteDirString + File.separator + tempName;
	
					// Retrieve Update timestamp directory list
					List<String> allUpdateDirs = list(absoluteTempPath, "U");
					
					if (allUpdateDirs.size() == 0) {
						throw new BuildException(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_NO_UPDATE_PACKAGE_TO_LOAD_ERROR_MSG, absoluteTempPath));
					}
					
					boolean isSomethingToLoad = false;
					for (Iterator<String> iterUpdate = allUpdateDirs.iterator(); iterUpdate.hasNext();) {
						String updateTemp = (String)iterUpdate.next();
						String updateTempName = updateTemp;
						String updateTempNameWithoutPrefix = updateTempName.substring(1);
						long updateTimestamp = Long.parseLong(updateTempNameWithoutPrefix);
						if (updateTimestamp > lastLoadUpdatePackageTimeStamp) {
							// Create local directory here
							String localPackageDirString = new String(localPackageRootDirValue + applicationNameValue + File.separator + versionValue 
									+ File.separator + tempName + File.separator + updateTempName);
							
							// Make the local  directory if it doesnt exist -- this creates all intermediate dirs needed also
							File localPackageDir = new File(localPackageDirString);
							// Here a failed mkdirs, or an existing directory, sets nothing and
							// stops the search. The no-update error below then reports it.
							if (!localPackageDir.exists()) {
								boolean success = localPackageDir.mkdirs();
								if (success) {
									// Pass the package to be loaded
									proj.setProperty("team.deploy.common.remotePackage.dir", addFileSeparatorIfNeeded(absoluteTempPath) + updateTempName);
		
									// Pass the local package directory created
									proj.setProperty("team.deploy.common.localPackage.dir", localPackageDirString);
									
									// Retrieve the timestamp of this package rather than calculating it everywhere else
									proj.setProperty("team.deploy.common.newLoadTimeStamp", tempNameWithoutPrefix);
									// Pass the Update timestamp
									proj.setProperty("team.deploy.common.newUpdateLoadTimeStamp", updateTempNameWithoutPrefix);
									
									isSomethingToLoad = true;
								}
							}
							break;
						}
					}
					if (!isSomethingToLoad) {
						throw new BuildException(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_NO_UPDATE_PACKAGE_TO_LOAD_NEWER_THAN_LAST_TIMESTAMP_ERROR_MSG,
								temp, lastLoadUpdatePackageTimeStamp));		
					}
					break;
				} 
			}
			
			if (!isCompletePackageFound) {
				throw new BuildException(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_COULD_NOT_FIND_LAST_COMPLETE_PACKAGE_LOADED_ERROR_MSG, 
						remotePackageRootDirValue, lastLoadPackageTimeStamp));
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
		
		if (!path.endsWith(File.separator)) {
			return path.concat(File.separator);
		}
		
		return path;
	}
	
	// =================================================================================================
	/**
	 * Run an FTP list of a remote directory, discarding the listing.
	 * 
	 * @param dir - the directory to list
	 */
	private void exists(String dir)  {
		
		// Configure Ant's FTP task to perform a list action
		FTP.Action list = new FTP.Action();
		list.setValue("list");
		ftp.setAction(list);
		
		// Create the listingFile for the FTP list output
		File listingFile = new File(proj.getProperty("team.deploy.common.tempListingFile"));
		ftp.setListing(listingFile);
		
		// Set the remote directory to list
		ftp.setRemotedir(dir);
		
		FileSet fileSet = new FileSet();
		ftp.addFileset(fileSet);
		
		// This will do the list operation
		ftp.execute();
			
		// The listing itself is not needed, so delete it
		if (listingFile.exists()) {
			listingFile.delete();
		}
	}
	
	// =================================================================================================
	/**
	 * List the directories matching the passed in prefix - E.g. list C #### dirs.
	 * 
	 * @param dir - the directory to list
	 * @param prefix - the prefix to search for in the directory
	 */
	private List<String> list(String dir, String prefix)  {
		
		// Configure Ant's FTP task to perform a list action
		FTP.Action list = new FTP.Action();
		list.setValue("list");
		ftp.setAction(list);
		
		// Create the listingFile for the FTP list output
		File listingFile = new File(proj.getProperty("team.deploy.common.tempListingFile"));
		ftp.setListing(listingFile);
		
		// Set the remote directory to list
		ftp.setRemotedir(dir);
		
		FileSet fileSet = new FileSet();
		ftp.addFileset(fileSet);
		
		// This will do the list operation
		ftp.execute();
		
		// Directory names found in the listing file
		List<String> files = new ArrayList<>();
		
		// Open the file - create FileReader and BufferedReader
		if (listingFile.exists() && listingFile.length() != 0) {
			BufferedReader reader = null;

			try {
				// Open the file
				reader = new BufferedReader(new FileReader(listingFile));
				String line = null;
				StringTokenizer tokenizer = null;
				
				for (line = reader.readLine(); line != null; line = reader.readLine()) {
					
					proj.log(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_LINE_IN_LISTING_FILE_INFO_MSG, line), Project.MSG_VERBOSE);
					
					// For each line - tokenize the line, find the name of
					// directory it refers to and add it to the list
					tokenizer = new StringTokenizer(line);
					String token = null;
					String dirName = null;
					int sepIndex = -1;
					// Every token in a line is checked, not only the last one, so one line can add
					// several names.
					while (tokenizer.hasMoreTokens()) {
						token = tokenizer.nextToken();	
						proj.log(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_TOKEN_FOUND_IN_LINE_INFO_MSG, token), Project.MSG_VERBOSE);							
					
						// Now find if this token is what we are looking for
						if (token.startsWith(prefix)) {
							proj.log(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_TOKEN_STARTS_WITH_INFO_MSG, token, prefix), Project.MSG_VERBOSE);
							// Example: token "C100/" gives "C100". A token without a separator is
							// skipped, even if it starts with the prefix.
							sepIndex = token.indexOf(File.separator);
	
							if (sepIndex != -1) {
								dirName = token.substring(0, sepIndex);
								proj.log(NLS.bind(Messages.CalculateFTPLoadDirectoryTask_DIRECTORY_NAME_FOUND_INFO_MSG, dirName), Project.MSG_VERBOSE);
								files.add(dirName);						
							}
						} 
					}
				}
				
				// Delete the file
				listingFile.delete();

			} catch (Exception e) {
				// Read failures are rethrown as BuildException and stop the build.
				throw new BuildException(e.getMessage(), e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						// A failure to close is only printed and does not fail the task.
						e.printStackTrace();
					}
				}
			}
		}
		
		return files;
	}
	
}
