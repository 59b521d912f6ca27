package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * The operation is used to share a number of projects into a snapshot to a
 * given sandbox.
 * 
 * @noimplement
 */
public interface IShareProjectsOperation extends IFileSystemOperation {
    /**
	 * Instructs the operation to make a sandbox for the component and share the projects into the sandbox.
	 * 
     * @param connection
     * @param selectedChangeSet
     * @param selectedComponent
     * @param projects
     * @param force
     */
    public void share(IWorkspaceConnection connection, IChangeSetHandle selectedChangeSet, IComponentHandle selectedComponent,
            List<IProject> projects, boolean force);

    /**
     * Instructs the operation to make a sandbox and share the projects into the sandbox dividing them into roots
     * along the path supplied (referenced by the base folder the path starts with in paths).
     *
     * @param connection
     * @param selectedChangeSet
     * @param selectedComponent
     * @param folder the folder to make a sandbox out of and share the projects to
     * @param paths
     * @param projects
     * @param force
     */
    public void share(IWorkspaceConnection connection, IChangeSetHandle selectedChangeSet,
    		IComponentHandle selectedComponent, IFolderHandle folder, String[] paths, List<IProject> projects, boolean force);
    
    /**
	 * Instructs the operation to share the projects under the specified path from an existing sandbox into a different component within the same sandbox dividing them into roots
	 * along the path supplied. A new folder will be created for this destination component. Note that the component must be already be part of the sandbox.
	 * 
     * @param connection
     * @param componentId
     * @param componentPaths
     * @param projects
     * @param include
     */
	public void share(IWorkspaceConnection connection,
			String componentId, String[] componentPaths, List<IProject> projects,
			boolean include);

    /**
     * The share methods return nothing, so this is the only result this interface exposes to
     * callers.
     */
    public Collection<IChangeSetHandle> getCommittedChangeSets();
}
