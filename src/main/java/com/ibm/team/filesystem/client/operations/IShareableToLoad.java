package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

/**
 * A new share that a load would create in the sandbox.
 */
public interface IShareableToLoad {

	/**
	 * @return the shareable that becomes the root of the new share
	 */
	public IShareable getShareable();

	/**
	 * @return the shareable's path, as it is shown to the user
	 */
	public String getShareableLocalPath();

	/**
	 * @return where the content of the new share comes from
	 */
	public ILoadLocation getLoadLocation();

	/**
	 * Chooses whether the new share is loaded.
	 * 
	 * @param willLoad <code>false</code> to leave it out of the load
	 */
	public void setWillLoad(boolean willLoad);
}
