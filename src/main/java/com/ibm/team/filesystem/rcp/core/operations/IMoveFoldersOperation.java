package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;

/** 
 * An operation to handle prechecking and batching of move/rename requests
 * 
 * Requests can be added for renaming and moving of IFolders.
 * In the case of a rename, multiple IFolders within a single Workspace and component may be
 * renamed as a single atomic repository operation.
 * 
 * When moving IFolders, each object which is the target of the move
 * will be placed under the same indexed parent object within the destination list.
 * Multiple IFolders within a Workspace and component may be moved as a single atomic repository operation
 * (provided there are no errors with the move request).
 * 
 * @noimplement
 */
public interface IMoveFoldersOperation extends IFileSystemOperation {

	/**
	 * Rename Folders in a component. Multiple folders in the same IWorkspaceConnection
	 * and IComponent may be renamed in a single atomic repository operation.
	 * 
	 * @param config
	 * @param component
	 * @param folders
	 * @param newNames
	 * @param comment
	 */
	public void addRenameRequest(IWorkspaceConnection config, IComponentHandle component, IFolderHandle[] folders, String[] newNames, String comment);

	/**
	 * Move Folders within a component. Multiple folders in the same IWorkspaceConnection
	 * and IComponent may be moved in a single atomic repository operation.
	 * 
	 * Each source will be put in the corresponding folder in the destinations array.
	 * <pre><code>
	 * 
	 * getConnection(), getComponent(), 
	 *   <EM>sources</EM>[0] becomes a member of <EM>destinations</EM>[0] or is renamed to <EM>destinations</EM>[0]
	 *   <EM>sources</EM>[1] becomes a member of <EM>destinations</EM>[1] or is renamed to <EM>destinations</EM>[1]
	 *   :
	 *   :
	 *   <EM>sources</EM>[n] becomes a member of <EM>destinations</EM>[n] or is renamed to <EM>destinations</EM>[n]  
	 *   
	 * </code></pre>
	 * 
	 * @param config
	 * @param component
	 * @param sources
	 * @param destinations
	 * @param comment
	 */
	public void addMoveWithinComponentRequest(IWorkspaceConnection config, IComponentHandle component, IFolderHandle[] sources, IFolderHandle[] destinations, String comment);

	/**
	 * Move Folders across components. Each IWorkspaceConnection and IComponent must be
	 * unique per call. (If Folders are to be moved across multiple IComponents, the
	 * caller must issue more than one moveAcrossComponent.)
	 * <pre><code>
	 * getConnection(), <EM>sourceHandles</EM>[0] becomes a member of <EM>targetHandle</EM> or is renamed to <EM>targetHandle</EM>
	 * getConnection(), <EM>sourceHandles</EM>[1] becomes a member of <EM>targetHandle</EM> or is renamed to <EM>targetHandle</EM>
	 * :
	 * :
	 * getConnection(), <EM>sourceHandles</EM>[n] becomes a member of <EM>targetHandle</EM> or is renamed to <EM>targetHandle</EM> 
	 * </code></pre>
	 * 
	 * @param sourceConfig
	 * @param sourceComponent
	 * @param sources
	 * @param targetComponent
	 * @param destinations
	 * @param sourceComment
	 * @param targetComment
	 */
	public void addMoveAcrossComponentRequest(IWorkspaceConnection sourceConfig, IComponentHandle sourceComponent, IFolderHandle[] sources, IComponentHandle targetComponent,
											  IFolderHandle[] destinations, String sourceComment, String targetComment);

}
