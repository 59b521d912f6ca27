package com.ibm.team.filesystem.client.operations;

import java.util.Collection;

import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;

/**
 * A load request whose place on disk can't be used, because it overlaps other sandboxes, other
 * requests of the same load, existing shares, or content already there.
 */
public interface IInvalidLoadLocation {

	/**
	 * @return the request whose location can't be used
	 */
	public ILoadRequest getLoadRequest();

	/**
	 * @return the other sandboxes that the location overlaps; empty if none
	 */
	public Collection<ISandbox> getSandboxesOverlapped();

	/**
	 * @return the other requests of the load that the location overlaps; empty if none
	 */
	public Collection<ILoadRequest> getLoadRequestsOverlapped();

	/**
	 * @return the existing shares that the location overlaps; empty if none
	 */
	public Collection<IShare> getSharesOverlapped();

	/**
	 * @return the shareable already present at the location, or <code>null</code> if there is none
	 */
	public IShareable getPresentLoadLocation();
}
