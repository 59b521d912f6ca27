package team.ant.task;

import java.io.File;

import org.apache.tools.ant.BuildException;

/**
 * Task to apply metadata to a representative subset of files that 
 * reside within a local fixed location filesystem.
 * 
 */
public class FileMetadataTask extends com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFileMetadataTask
{
	/**
	 * Constant dot 
	 */
	final private static String DOT = ".";
		
	protected File[] processProjectRootDir(String projectRoot)
	{
		// get dir listing from file root
		File roorDirectory = new File(projectRoot);
		File[] files = roorDirectory.listFiles();
		
		try 
		{
			for (File file : files) 
			{
				// publish changes for each file
				if (!file.isDirectory() && !file.getName().startsWith(DOT))
				{
					this.findMatchingRules(file, true);
				}
			}
		}
		catch (IllegalArgumentException e) {  throw new BuildException(e); }
		
		// The full listing is returned, including the directories and dot files that were skipped.
		return files;
	}
	
	/**
	 * Override parent to do nothing and return an empty file array
	 * 
	 * @param projectRootDir the project root directory, not used
	 */
	protected File[] processProjectRootHFSDir(String projectRootDir)
	{
		// HFS directories are never processed for this platform.
		return new File[0];
	}
}
