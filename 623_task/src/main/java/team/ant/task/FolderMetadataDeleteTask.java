package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.util.ibmiProject;
import com.ibm.team.filesystem.client.IShareable;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Task to remove metadata previously added to folders (not the sub-contents). 
 * 
 * @see ibmiProject
 *
 */
public class FolderMetadataDeleteTask extends com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFolderMetadataDeleteTask
{
	private ibmiProject ip;
	/**
	 * Check to see if the target project is valid in several ways
	 * 	- valid
	 * 	- shareable
	 */
	protected void validateTargetProject() throws BuildException
	{
		ip = new ibmiProject(this, ep.getProjectRoot());
		
		if (!ip.isValid()) {throw new BuildException(ip.getErrorText()); }
		if (!ip.isShared()){ throw new BuildException(ip.getErrorText()); }
		
		// rootLocation and sandbox are replaced only for projects without a container. That
		// sandbox value decides the branch in resolveShareable.
		if (ip.getProjectContainer() == null)
		{
			rootLocation = ip.getProjectRootLocation();
			sandbox = ip.getProjectSandbox();
		}
	}
	
	
	/**
	 * Override for ibm i projects to only return itself
	 */
	@Override 
	protected File[] getDirectoryListing() throws BuildException 
	{
		File projectRoot = this.ip.getProjectRootObject();
		// Only the root folder is handled, so metadata on its contents is left untouched.
		return new File[]{projectRoot};
	}
	
	/**
	 * Without a sandbox, resolve the shareable from the workspace project
	 * named by the last segment of the path.
	 */
    @Override
	protected IShareable resolveShareable(IPath sourceFilePath)   
    {
    	// With no sandbox, the last path segment is taken as the workspace project name. For
    	// example, a path ending in "MYPROJ" resolves project MYPROJ. getAdapter returns null when
    	// that project does not adapt to IShareable.
    	if (this.sandbox == null)
		{
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IResource eclipseResource = root.getProject(sourceFilePath.lastSegment());
			return eclipseResource.getAdapter(IShareable.class);
		}
    	else
    	{
    		return super.resolveShareable(sourceFilePath);
    	}
	}
}
