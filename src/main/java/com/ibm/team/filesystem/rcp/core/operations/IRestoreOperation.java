package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * 
 * Operation to restore files in the local workspace
 */
public interface IRestoreOperation extends IFileSystemOperation {

	/**
	 * Add the given base version to the restored files operating on the given path There is no type checking between the path and
	 * base version - using the path name as the base name for the restore operation
	 * 
	 * @param baseHandle the base versionable used to restore content from
	 * @param stream
	 * @param path
	 */
	public void addToRestore(IWorkspaceConnection connection, IComponentHandle stream, IChangeSetHandle changeset, String path,
			IVersionableHandle baseHandle);

	/**
	 * Add the given base version to the restored files operating on the given path There is no type checking between the path and
	 * base version - using the path name as the base name for the restore operation
	 * 
	 * @param baseHandle the base versionable used to restore content from
	 * @param stream
	 * @param path
	 */
	public void addToRestore(IWorkspaceConnection connection, IComponentHandle stream, IChangeSetHandle changeset, String path,
			IFolderHandle baseFolderHandle, String baseFolderName, IVersionableHandle baseHandle);

	/**
	 * Add the given base version to the restored files operating on the given path There is no type checking between the path and
	 * base version - using the path name as the base name for the restore operation
	 * 
	 * @param baseHandle the base versionable used to restore content from
	 * @param stream
	 * @param path
	 */
	public void addToRestore(IWorkspaceConnection connection, IComponentHandle stream, IChangeSetHandle changeset, String path,
			IShareable baseShareable, String baseName, IVersionableHandle baseHandle);

}
