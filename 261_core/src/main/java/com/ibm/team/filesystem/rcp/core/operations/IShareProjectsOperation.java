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
 * Interface for creating workspace projects and "sharing" these projects by mapping elements in the source component to live
 * locations on the local file system. The changeset and component may be different than the root folder and source component is
 * to allow sharing a changeset not made for the folder. For example, a changeset made in the foo component can be used to
 * populate a workspace project under ${CFA ROOT}/bar/components/web_tools/bar/path/to/project
 */
public interface IShareProjectsOperation extends IFileSystemOperation {
	/**
	 * Add the changeset's contents to the given path
	 * 
	 * @param changeset
	 * @param component
	 * @param projects the projects from the changeset to share
	 * @param metadata if <code>true</code> then metadata will also be shared
	 */
	public void share(IWorkspaceConnection connection, IChangeSetHandle changeset, IComponentHandle component, List<IProject> projects, boolean metadata);

	/**
	 * Add the changeset's contents to the given path
	 * 
	 * @param changeset the changeset
	 * @param sourceComponent - the component on the server that the changeset is in 
	 * @param sourceFolder - the remote handle of the source folder
	 * @param sourcePaths - the path to the folder being shared - relative to the source folder handler's name
	 * @param projects the projects from the changeset to share
	 * @param metadata if <code>true</code> then metadata will also be shared
	 */
	public void share(IWorkspaceConnection connection, IChangeSetHandle changeset, IComponentHandle sourceComponent, IFolderHandle sourceFolder, String[] sourcePaths, List<IProject> projects, boolean metadata);
	
	/**
	 * Return a collection of changesets that will be shared by this operation.
	 * @return the changesets that will be shared
	 */
	public Collection<IChangeSetHandle> getCommittedChangeSets();
	
}
