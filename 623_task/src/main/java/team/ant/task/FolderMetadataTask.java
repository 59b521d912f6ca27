package team.ant.task;

import com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.util.ibmiProject;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFolderMetadataTask;
import com.ibm.team.filesystem.client.IShareable;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Task to apply metadata to the root folder of an IBM i project.
 * 
 * @see ibmiProject
 * 
 */
public class FolderMetadataTask extends AbstractFolderMetadataTask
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
		
		// The values from the project are used only when it has no container. A null sandbox sends
		// resolveShareable to the workspace lookup.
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
		// Only the root folder of the project is given metadata. Its children are not listed.
		return new File[]{projectRoot};
	}
	
	/**
	 * Without a sandbox, resolve the shareable from the workspace project
	 * named by the last segment of the path.
	 */
    @Override
	protected IShareable resolveShareable(IPath sourceFilePath)   
    {
    	// Without a sandbox, the workspace project named by the last path segment is used. For
    	// example, ".../MYPROJ" maps to project MYPROJ. getAdapter yields null if that project is
    	// not shareable.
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
