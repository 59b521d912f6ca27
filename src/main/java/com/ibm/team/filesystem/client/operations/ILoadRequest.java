package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * One item that a load operation is asked to load, and where.
 */
public interface ILoadRequest {

	/**
	 * @return the connection that the item is loaded from
	 */
	public IConnection getConnection();

	/**
	 * @return the component holding the item
	 */
	public IComponentHandle getComponent();

	/**
	 * @return the item to load
	 */
	public IVersionableHandle getVersionableToLoad();

	/**
	 * @return the sandbox that the item is loaded into
	 */
	public ISandbox getSandbox();

	/**
	 * @return the path, relative to the sandbox root, of the folder that the item is loaded into
	 */
	public IRelativeLocation getRelativeLoadPath();

	/**
	 * @return the name to load the item under, or <code>null</code> to load it under its own name
	 */
	public String getAlternativeName();
}
