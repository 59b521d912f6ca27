package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.util.ibmiProject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Task to remove metadata previously added to a representative subset 
 * of files that reside within a local fixed location filesystem. 
 * 
 * @see ibmiProject
 *
 */
public class FileMetadataDeleteTask extends com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFileMetadataDeleteTask
{
	private ibmiProject ip;
	
	/**
	 * Check to see if the target project is valid in several ways
	 * 	- valid
	 * 	- shareable
	 */
	protected void validateTargetProject() throws BuildException
	{
		// ep comes from the parent task. The project must be both valid and shared, or the build
		// fails with its error text.
		ip = new ibmiProject(this, ep.getProjectRoot());
		
		if (!ip.isValid()) {throw new BuildException(ip.getErrorText()); }
		if (!ip.isShared()){ throw new BuildException(ip.getErrorText()); }
		
		// rootLocation and sandbox are set only when the project has no container. Otherwise the
		// values set by the parent are kept.
		if (ip.getProjectContainer() == null)
		{
			rootLocation = ip.getProjectRootLocation();
			sandbox = ip.getProjectSandbox();
		}
	}
	
	
	/**
	 * Override for ibm i projects to only return directories
	 */
	@Override 
	protected File[] getDirectoryListing() throws BuildException 
	{
		File projectRoot = this.ip.getProjectRootObject();
		// listFiles returns null if the root is not a readable directory. That case yields an
		// empty array.
		File[] candidates = projectRoot.listFiles();
		
		if (candidates != null)
		{
			// check location of each file to see if it is a directory
			List<File> folders = new ArrayList<File>(candidates.length);
			for(File f : candidates)
			{
				// Only immediate child directories are kept. Plain files are skipped and the walk
				// does not recurse.
				if (f.isDirectory())
				{
					folders.add(f);
				}
			}
			
			return folders.toArray(new File[folders.size()]);
		}
		
		return new File[0];
	}
}
