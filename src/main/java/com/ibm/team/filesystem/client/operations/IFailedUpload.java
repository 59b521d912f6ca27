package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

/**
 * A shareable that failed to upload during a check-in, with the choices a failure handler makes
 * for it before the check-in is tried again.
 */
public interface IFailedUpload {

	/**
	 * @return the shareable that failed to upload
	 */
	public IShareable getShareable();

	/**
	 * @return whether the upload was part of sharing the shareable
	 */
	public boolean isShareContext();

	/**
	 * @return whether the next upload is to make the line delimiters of the content consistent
	 */
	public boolean isForceConsistentDelimiters();

	public void setForceConsistentDelimiters(boolean force);

	/**
	 * @return whether the shareable is to be left out when the check-in is tried again
	 */
	public boolean isIgnoreOnRetry();

	public void setIgnoreOnRetry(boolean ignoreOnRetry);
}
