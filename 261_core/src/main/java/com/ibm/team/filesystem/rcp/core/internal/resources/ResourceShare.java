/*
 * Share for the default copy file area whose shareables are Eclipse workspace resources.
 * getShareable turns a workspace-relative path into a project, folder or file handle and wraps it
 * in a ShareableResource.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.Share;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

public class ResourceShare extends Share {
    
    public ResourceShare(ISharingDescriptor descriptor, IPath root) {
        super(descriptor, root, CopyFileAreaStore.getDefaultCopyFileArea());
    }

    @Override
    public IShareable getShareable(IPath relativePath, boolean isFolder) {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IResource r;
        // A one-segment path names a project, and a longer path becomes a folder or file handle
        // according to isFolder. Handles are made whether or not the resource exists.
        if (relativePath.segmentCount() == 1) {
            r = root.getProject(relativePath.segment(0));
        } else
            r = isFolder ? root.getFolder(relativePath) : root.getFile(relativePath);
        return new ShareableResource(r);
    }
}
