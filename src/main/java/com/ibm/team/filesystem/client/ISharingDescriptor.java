package com.ibm.team.filesystem.client;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * Where a share is loaded from: the repository, the workspace or snapshot, the component and the
 * root versionable.
 */
public interface ISharingDescriptor {

	String getRepositoryUri();

	UUID getRepositoryId();

	/**
	 * @return the workspace or other context the share is loaded from
	 */
	IContextHandle getConnectionHandle();

	String getConnectionName();

	/**
	 * @return whether the share is loaded from a workspace
	 */
	boolean associatedWithWorkspace();

	IComponentHandle getComponent();

	String getComponentName();

	/**
	 * @return the versionable at the root of the share
	 */
	IVersionableHandle getRootVersionable();

	/**
	 * @return the folder at the root of the share
	 */
	IFolderHandle getRootFolder();
}
