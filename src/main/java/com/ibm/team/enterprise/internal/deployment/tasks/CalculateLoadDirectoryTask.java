package com.ibm.team.enterprise.internal.deployment.tasks;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Calculates the new value for the load directory.
 * 
 */
public class CalculateLoadDirectoryTask extends Task {

	private String remotePackageRootDir;		/* The attribute rootDir as defined in the manifest */
	private String remotePackageLocation;		/* The attribute location as defined in the manifest */
	private String localPackageRootDir;			/* The local package root directory */
	private String deployLocalDirPropertyName;	/* Name of the property to create that contains the new load directory */
	private String newLoadTimestampPropertyName;/* Name of the property to create that contains the new load timestamp */
	
	/**
	 * This method is called by the ant script
	 */
	public void execute() throws BuildException {
		
		// remotePackageLocation must start with remotePackageRootDir, whose length is cut off
		// below. With root "/pkg/", location "/pkg/app/C123" and local root "/local", the result
		// is "/local/app/C123" with timestamp "123". A null local root starts empty, so the result
		// begins with a separator.
		FilePath deployLocalDirPath = new FilePath(localPackageRootDir);
		
		// Append the part of remotePackageLocation that follows remotePackageRootDir.
		deployLocalDirPath.appendPath(remotePackageLocation.substring(remotePackageRootDir.length()));
		
		// deployLocalDirPath contains the new load directory. The last segment of the path is the new
		// load timestamp. Remove the C prefix from it.
		String newLoadTimestamp = removeCompletePrefix(deployLocalDirPath.getLastSegment());
		
		getProject().setProperty(deployLocalDirPropertyName, deployLocalDirPath.getPath());
		getProject().setProperty(newLoadTimestampPropertyName, newLoadTimestamp);
	}


	/**
	 * 
	 * @param remotePackageRootDir The package root directory on the remote system
	 */
	public void setRemotePackageRootDir(String remotePackageRootDir) {
		this.remotePackageRootDir = remotePackageRootDir;
	}

	/**
	 * 
	 * @param remotePackageLocation package location on the remote system
	 */
	public void setRemotePackageLocation(String remotePackageLocation) {
		this.remotePackageLocation = remotePackageLocation;
	}

	/**
	 * 
	 * @param localPackageRootDir The local package root directory.
	 */
	public void setLocalPackageRootDir(String localPackageRootDir) {
		this.localPackageRootDir  = localPackageRootDir;
	}
	
	public void setDeployLocalDirPropertyName(String deployLocalDirPropertyName)
	{
		this.deployLocalDirPropertyName = deployLocalDirPropertyName;
	}
	
	public void setNewLoadTimestampPropertyName(String newLoadTimestampPropertyName)
	{
		this.newLoadTimestampPropertyName = newLoadTimestampPropertyName;
	}

	/**
	 * Helper for building and inspecting a file system path.
	 */
	class FilePath
	{
		private StringBuffer buffer;
		public FilePath(String path)
		{
			if (path != null) {
				buffer = new StringBuffer(path);
			}
			else {
				buffer = new StringBuffer();
			}
		}
		
		public String getPath()
		{
			return buffer.toString();
		}
		
		public void appendPath(String path) 
		{
			// This only avoids a doubled separator when the buffer ends with one. A leading
			// separator on the path is not trimmed.
			if (buffer.toString().endsWith(File.separator) == true)
			{
				buffer.append(path);
			}
			else {
				buffer.append(File.separator).append(path);
			}
		}
		
		//Override the default toString method
		public String toString()
		{
			return getPath();
		}
		
		//Returns everything after the final file separator. If path ends with the file separator, 
		// the file separator is ignored. An empty string is returned if there is no segment after the 
		// file separator. So the return value is never equal to the file separator.
		public String getLastSegment()
		{
			int endIndex = buffer.length();
			int index = buffer.lastIndexOf(File.separator);
			// Skips a single trailing separator, so "a/b/" gives "b". A buffer of just the
			// separator searches from -1 and gives "".
			if (index == (buffer.length() - 1)) { // The last character is the file separator
				endIndex = index;
				index = buffer.lastIndexOf(File.separator, index-1);
			}
			// A path with no separator at all, such as "abc", also gives "".
			if ((index == -1) || (index+1 == endIndex)) { // No segment 
				return "";
			}
				
			return buffer.substring(++index, endIndex);
		}
	}
	
	/**
	 * Removes a leading "C" from the given string.
	 */
	private String removeCompletePrefix(String aString) {

		// Only one leading C is removed, so "CC5" becomes "C5". The match is case-sensitive.
		if (aString.startsWith("C") == true) {
			return aString.substring(1);
		}
		return aString;
	}
	
}
