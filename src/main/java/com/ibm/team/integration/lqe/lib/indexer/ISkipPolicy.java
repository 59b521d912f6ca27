package com.ibm.team.integration.lqe.lib.indexer;

/**
 * Decides whether a resource whose processing failed is skipped, so that indexing goes on
 * without it.
 */
public interface ISkipPolicy {

	/**
	 * @param th the failure
	 * @return whether the resource is skipped
	 */
	boolean isSkippable(Throwable th);
}
