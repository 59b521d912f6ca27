/*
 * Adapts the file-system comparison to resources in an Eclipse workspace. The superclass gets a
 * base location and storage from the constructor, then calls the overrides here to resolve
 * storage, test existence and walk the tree. The walk starts at the root resource and passes each
 * resource's full path, flagged as folder or file, to the validator.
 */
package com.ibm.team.filesystem.cli.tools.verify;

import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.rcp.core.internal.resources.EclipseFileStorage;

import junit.framework.Assert;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class EclipseWorkspaceComparator extends FileSystemComparator {

    /**
     * Resource whose subtree is walked and whose existence rootExists reports.
     */
    private IResource root;
    /**
     * Container that storage names resolve against; the workspace root with the one-argument
     * constructor.
     */
    private IContainer cfaRoot;
    
    public EclipseWorkspaceComparator(IResource root) {
        super(ResourcesPlugin.getWorkspace().getRoot().getLocation(), new EclipseFileStorage(root));
        this.root = root;
        cfaRoot = ResourcesPlugin.getWorkspace().getRoot();
    }
    
    public EclipseWorkspaceComparator(IResource root, IContainer cfaRoot) {
        super(cfaRoot.getLocation(), new EclipseFileStorage(cfaRoot));
        this.root = root;
        this.cfaRoot = cfaRoot;
    }
    
    @Override
    protected IFileStorage getStorage(String remoteName) {
        // Resolved relative to cfaRoot; a missing member yields null instead of storage.
        IResource resource = cfaRoot.findMember(remoteName);
        if (resource != null)
            return new EclipseFileStorage(resource);
        else
            return null;
    }
    
    @Override
    protected boolean rootExists() {
        return root.exists();
    }
    
    @Override
    protected boolean exists(String stringPath) {
        // Looked up against the workspace root whatever cfaRoot is, so paths here are
        // workspace-relative.
        if (ResourcesPlugin.getWorkspace().getRoot().findMember(stringPath) != null)
            return true;
        else
            return false;
    }
    
    @Override
    protected void walkFileSystem(FileSystemValidator validator) throws CoreException {
        IResourceVisitor visitor = new ResourceVisitor(validator);
        root.accept(visitor);
    }
    
    private static class ResourceVisitor implements IResourceVisitor {

        private FileSystemValidator validator;
        
        public ResourceVisitor(FileSystemValidator validator) {
            this.validator = validator;
        }
        
        @Override
        public boolean visit(IResource resource) throws CoreException {
            boolean isFolder = false;
            // Projects count as folders; any other type hits Assert.fail, which throws, so
            // validate is not reached.
            if (resource instanceof IFolder || resource instanceof IProject)
                isFolder = true;
            else if (resource instanceof IFile)
                isFolder = false;
            else
                Assert.fail("Unexpected resource "+resource.getFullPath().toString());
            
            validator.validate(resource.getFullPath().toString(), isFolder);
            // Returning true lets accept descend into this resource's children.
            return true;
        }
        
    }
}
