package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;

/**
 * Interface for local workspace operation that will move folders either within or out of a component
 */
public interface IMoveFoldersOperation extends IFileSystemOperation {

	/**
	 * Move the source folders from sourceParent to destination target and set the folder names
	 * to be the destination folder names.
	 * 
	 * @param connection the connection to use
	 * @param sourceComponent the source component
	 * @param sourceFolders the folders to move
	 * @param targetComponent the target component
	 * @param targetFolders the new folders
	 * @param sourceParent the source parent path - used to add any folder info to the source folder if required
	 * @param destParent the destination parent path - used to add any folder info to the destination folder if required
	 */
	public void addMoveAcrossComponentRequest(IWorkspaceConnection connection, IComponentHandle sourceComponent,
			IFolderHandle[] sourceFolders, IComponentHandle targetComponent, IFolderHandle[] targetFolders,
			String sourceParent, String destParent);
	
	/**
	 * Move the source folders from sourceParent to destination target and set the folder names
	 * to be the destination folder names.
	 * 
	 * @param connection the connection to use
	 * @param component the component
	 * @param sourceFolders the folders to move
	 * @param targetFolders the new folders
	 * @param parent the parent path - used to add any folder info to the source and destination folder if required
	 */
	public void addMoveWithinComponentRequest(IWorkspaceConnection connection, IComponentHandle component,
			IFolderHandle[] sourceFolders, IFolderHandle[] targetFolders, String parent);
}
