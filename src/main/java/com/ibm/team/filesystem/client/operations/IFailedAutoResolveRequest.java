package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.IShareable;

/**
 * A conflicted file that could not be merged automatically because no merger is known for its
 * content type. The handler may name a content type whose merger is to be used, and ask for the
 * merge to be tried again.
 */
public interface IFailedAutoResolveRequest {

	/**
	 * @return the conflicted file in the sandbox
	 */
	public IShareable getConflictedShareable();

	/**
	 * Chooses the merger of the given content type for the file.
	 * 
	 * @param contentType the content type whose merger is used
	 */
	public void defaultContentTypeMerger(String contentType);

	/**
	 * Chooses whether the merge of the file is tried again.
	 */
	public void setRetryMerge(boolean retry);
}
