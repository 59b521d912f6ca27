/*
 * Adapts the inherited folder-metadata task to IBMi projects. validateTargetProject builds an
 * ibmiProject from the project root and fails the build unless that project is valid and shared.
 * When the project has no container, it also takes the root location and sandbox from that
 * project. getDirectoryListing then offers the project root as the only directory.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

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
 * See {@link AbstractFolderMetadataTask} for more information.
 * 
 */
public class FolderMetadataTask extends AbstractFolderMetadataTask {
	/**
	 * Set by validateTargetProject and read by getDirectoryListing, so validation has to run
	 * before any listing.
	 */
	private ibmiProject ip;
	protected void validateTargetProject() throws BuildException {
		ip = new ibmiProject(this, ep.getProjectRoot());
		if (!ip.isValid()) {
			// Both failure checks report the ibmiProject's own error text.
			throw new BuildException(ip.getErrorText());
		}
		if (!ip.isShared()) {
			throw new BuildException(ip.getErrorText());
		}
		
		if (ip.getProjectContainer() == null) {
			this.rootLocation = ip.getProjectRootLocation();
			this.sandbox = ip.getProjectSandbox();
		}
	}
	
	protected File[] getDirectoryListing() throws BuildException{
		File projectRoot = ip.getProjectRootObject();
	    return new File[] { projectRoot };
	}

	
	@Override
	protected IShareable resolveShareable(IPath sourceFilePath) {
		if (sandbox == null) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			// Uses the path's last segment as the workspace project name, so a path ending in
			// MyProj resolves to project MyProj.
			IResource eclipseResource = root.getProject(sourceFilePath.lastSegment());

			return (IShareable) eclipseResource.getAdapter(IShareable.class);
		} else {
			// Once a sandbox is known, the inherited lookup is used instead.
			return super.resolveShareable(sourceFilePath);
		}
	}
}
