package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;

/**
 * A share in the sandbox that a load replaces or unloads.
 */
public interface IRemovedShare {

	/**
	 * @return the share that is removed
	 */
	public IShare getShare();

	/**
	 * @return the shareable at the root of the share
	 */
	public IShareable getShareable();

	/**
	 * @return the path of the share's root, relative to its sandbox
	 */
	public IRelativeLocation getLocalPath();

	/**
	 * @return the path of the share's root, as it is shown to the user
	 */
	public String getShareableLocalPath();

	/**
	 * @return the number of changes in the share that are not checked in, and would be lost
	 */
	public int getUncommittedChangeCount();

	/**
	 * Chooses what becomes of the share's content in the sandbox.
	 * 
	 * @param delete <code>true</code> to delete the content, <code>false</code> to leave it in
	 *            the sandbox once it is no longer shared
	 */
	public void isToBeDeleted(boolean delete);
}
