package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A place in the repository that a load takes an item from, and where in a sandbox it puts it.
 */
public interface ILoadLocation {

	/**
	 * @return the workspace or baseline connection that the item is loaded from
	 */
	public IConnection getConnection();

	/**
	 * @return the component holding the item to load
	 */
	public IComponentHandle getComponent();

	/**
	 * @return the item that becomes the root of the loaded content
	 */
	public IVersionableHandle getRootToLoad();

	/**
	 * @return the sandbox that the item is loaded into
	 */
	public ISandbox getSandbox();

	/**
	 * @return the path, relative to the sandbox root, where the item is loaded
	 */
	public IRelativeLocation getLoadPath();

	/**
	 * @return <code>true</code> if the location lies inside the content of another load location
	 */
	public boolean isNested();
}
