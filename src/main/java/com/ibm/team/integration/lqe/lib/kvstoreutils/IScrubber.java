package com.ibm.team.integration.lqe.lib.kvstoreutils;

/**
 * A cleanup job whose age and item limits can change between runs.
 */
public interface IScrubber {
	/**
	 * Re-trigger the scrubbing on the given target
	 */
	public void scrub();

	public void setOlderThan(long olderThan);

	public void setMaxItems(int maxItems);
}
