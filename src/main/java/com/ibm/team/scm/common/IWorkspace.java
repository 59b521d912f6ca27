package com.ibm.team.scm.common;

import java.util.Map;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.dto.IReadScope;

/**
 * A workspace or stream: the current configurations of its components.
 */
public interface IWorkspace extends IAuditable, IWorkspaceHandle {

	/**
	 * The item type of workspaces.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Workspace", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$

	String OWNER_PROPERTY = "owner"; //$NON-NLS-1$

	String STREAM_PROPERTY = "stream"; //$NON-NLS-1$

	String VISIBILITY_PROPERTY = "visibility"; //$NON-NLS-1$

	/**
	 * @return the name of the workspace
	 */
	String getName();

	/**
	 * @return the description of the workspace
	 */
	String getDescription();

	/**
	 * @return the owner: a contributor for a workspace, a process area for a stream
	 */
	IAuditableHandle getOwner();

	/**
	 * @return whether this is a stream
	 */
	boolean isStream();

	/**
	 * @return who may read the workspace
	 */
	IReadScope getReadScope();

	/**
	 * @return the properties of the workspace, by key
	 */
	Map<String, String> getProperties();

	/**
	 * @return whether the workspace is locked
	 */
	boolean isLocked();

	/**
	 * @return the item id (as text) of the contributor who holds the lock, or null
	 */
	String getLockOwnerItemID();

	/**
	 * @return the name of the contributor who holds the lock, or null
	 */
	String getLockOwnerName();
}
