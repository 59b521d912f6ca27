package com.ibm.team.integration.lqe.lib.utils;

import java.io.IOException;

/**
 * A lock that one node of a cluster holds at a time, so that only that node does a shared job.
 */
public interface ILock {

	/**
	 * Takes the lock when it is free (or its holder no longer runs) and tells whether this node
	 * holds it.
	 *
	 * @return whether this node holds the lock
	 * @throws IOException when the lock's store can't be reached
	 */
	boolean hasLock() throws IOException;
}
