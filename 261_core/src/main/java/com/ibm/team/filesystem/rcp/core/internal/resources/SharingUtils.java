/*
 * Collects the Eclipse projects loaded from one component of one workspace by scanning every share
 * the sharing manager knows. If the share list cannot be read, the error is logged and an
 * immutable empty list is returned; otherwise the result is a new raw list of IProject values,
 * possibly empty.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class SharingUtils {
    
    /**
     * Returns the list of projects shared from the given component of the given workspace
     */
	public static List getShares(IWorkspaceHandle workspaceHandle, IComponentHandle component) {
		IShare[] shares;
		try {
			shares = FileSystemCore.getSharingManager().allShares();
		} catch (FileSystemClientException e) {
			StatusUtil.log("com.ibm.team.filesystem.rcp.core", e); //$NON-NLS-1$
			return Collections.EMPTY_LIST;
		}
		
		List projects = new ArrayList();
		
    	for (int i = 0; i < shares.length; i++) {
			IShare share = shares[i];
			if (share instanceof ResourceShare) {
				ResourceShare rShare = (ResourceShare)share;
				ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
				IComponentHandle componentHandle = sharingDescriptor.getComponent();
				IContextHandle connectionHandle = sharingDescriptor.getConnectionHandle();
				// A share matches only when its component and its connection have the same item
				// ids as the arguments; the connection handle is compared against the workspace
				// handle.
				if (componentHandle.sameItemId(component) && connectionHandle.sameItemId(workspaceHandle)) {
					// Add the share
					ShareableResource shareable = (ShareableResource)rShare.getShareable(share.getPath(), true);
					IResource project = shareable.getResource();
					// Only shares whose resource is a project are collected; any other resource
					// type is skipped.
					if (project instanceof IProject) {
						projects.add(project);
					}
				}
			}
		}
		
		return projects;
	}
}
