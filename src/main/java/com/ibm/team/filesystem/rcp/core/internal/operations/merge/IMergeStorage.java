package com.ibm.team.filesystem.rcp.core.internal.operations.merge;

import org.eclipse.core.resources.IEncodedStorage;

/**
 * API for discovering irregularities in a merge operation
 * 
 */
public interface IMergeStorage extends IEncodedStorage {
	/**
	 * @return <code>true</code> if the contents for this storage has been deleted in the repository, <code>false</code>
	 * otherwise
	 */
	public boolean remoteContentDeleted();
}
