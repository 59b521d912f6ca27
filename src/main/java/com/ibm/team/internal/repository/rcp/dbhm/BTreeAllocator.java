package com.ibm.team.internal.repository.rcp.dbhm;

import java.io.IOException;

/**
 * Gives a {@link BTree} the blocks of its file that hold its nodes.
 */
public interface BTreeAllocator {

	/**
	 * @return the file position of a new block of at least <code>size</code> bytes
	 */
	long allocate(long size) throws IOException;

	/**
	 * Gives back a block that {@link #allocate(long)} returned.
	 */
	void free(long position) throws IOException;
}
