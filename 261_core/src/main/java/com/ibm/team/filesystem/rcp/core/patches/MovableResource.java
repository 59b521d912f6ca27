/*
 * Holds a workspace resource and follows it across moves, so code can move a file and keep using
 * one handle afterwards.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class MovableResource {
	private IResource resource;
	
	public MovableResource(IResource resource) {
		this.resource = resource;
	}

	public void move(IPath destination, boolean force, IProgressMonitor monitor) throws CoreException {
		this.resource.move(destination, force, monitor);
		// Resolves the handle again at the destination, because the old IResource still names the
		// source path.
		resource = ResourceUtil.getResource(destination);
	}
	
	public IResource getResource() {
		return resource;
	}
}
