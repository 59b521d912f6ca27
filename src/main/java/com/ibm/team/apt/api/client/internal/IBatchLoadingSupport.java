package com.ibm.team.apt.api.client.internal;

import com.ibm.jdojo.util.IMappable;

/**
 * Support for content that is loaded as a batch.
 */
public interface IBatchLoadingSupport extends IMappable
{
	/**
	 * Called before processing the batch.
	 */
	public void prepareBatch();

	/**
	 * Called after batch has been processed.
	 */
	public void processBatch();
}
