package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShare;

/**
 * A share whose content in the sandbox is out of sync with the workspace it is loaded from.
 */
public interface IShareOutOfSync {

	/**
	 * @return the share that is out of sync
	 */
	public IShare getShare();
}
