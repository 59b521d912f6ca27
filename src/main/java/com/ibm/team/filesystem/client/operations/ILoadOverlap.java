package com.ibm.team.filesystem.client.operations;

import java.util.Collection;
import java.util.Map;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A load request for an item whose content overlaps content that is already loaded, or that
 * other requests of the same load bring in.
 */
public interface ILoadOverlap {

	/**
	 * @return the connection that the item is loaded from
	 */
	public IConnection getConnection();

	/**
	 * @return the component holding the item
	 */
	public IComponentHandle getComponent();

	/**
	 * @return the item requested
	 */
	public IVersionableHandle getItem();

	/**
	 * @return the segments of the item's path within its component
	 */
	public String[] getPath();

	/**
	 * @return the sandbox that the item would be loaded into
	 */
	public ISandbox getSandbox();

	/**
	 * @return the shares already loaded that the item's content overlaps
	 */
	public Collection<IShare> getOverlappingShares();

	/**
	 * @return the other items of the load that overlap the item, each with its path within the
	 *         component
	 */
	public Map<IVersionableHandle, String[]> getOverlappingItems();
}
