package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.IShareable;

/**
 * Interface that provides details on a request to auto resolve a conflict
 */
public interface IFailedAutoResolveRequest {
	
	/**
	 * The IShareable that was unable to be merged
	 * @return that shareable that was unable to be merged
	 */
	public IShareable getConflictedShareable();
	
	/**
	 * Whether or not the content type associated to the IShareable has a valid stream merger
	 * @return <code>true</code> if the content type has invalid stream merger
	 */
	public boolean isStreamMergerUndetermined();
	
	/**
	 * Whether or not to retry the merge
	 * @param retry if <code>true</code> a merge is retried
	 */
	public void setRetryMerge(boolean retry);
	
	/**
	 * Set the ID of the stream merger to use as the default
	 * @param streamMergerID the ID of the stream merger
	 */
	public void defaultContentTypeMerger(String streamMergerID);
	
	/**
	 * Returns the ID of the stream merger that is to be used as the default
	 * stream merger for the file contents or <code>null</code>
	 * @return the ID of the stream merger or <code>null</code>
	 */
	public String getDefaultContentTypeMerger();
}
