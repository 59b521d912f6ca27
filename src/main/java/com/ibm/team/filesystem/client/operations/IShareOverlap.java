package com.ibm.team.filesystem.client.operations;

import java.util.Collection;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;

/**
 * A share root to be shared that overlaps other share roots of the same request, or shares
 * already in the sandbox.
 */
public interface IShareOverlap {

	/**
	 * @return the connection that the content would be shared with
	 */
	public IConnection getConnection();

	/**
	 * @return the component the content would be shared into
	 */
	public IComponentHandle getComponent();

	/**
	 * @return the root of the share requested
	 */
	public IShareable getShareRoot();

	/**
	 * @return the other requested share roots that overlap it
	 */
	public Collection<IShareable> getOverlappingShareRoots();

	/**
	 * @return the existing shares that overlap it
	 */
	public Collection<IShare> getOverlappingShares();
}
