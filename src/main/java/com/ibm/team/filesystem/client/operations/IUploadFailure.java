package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

/**
 * A shareable whose content could not be sent to the repository as it is.
 */
public interface IUploadFailure {

	/**
	 * @return the shareable whose content failed
	 */
	public IShareable getShareable();
}
