package com.ibm.team.internal.repository.rcp.dbhm;

import java.io.IOException;

/**
 * An object kept in a {@link DiskBackedHashMap} that keeps data of its own in the map's heap.
 * The map tells it when it enters the map ({@link #add()}), when it leaves it
 * ({@link #delete()}, which releases its heap data), and hands it the heap when it is read back
 * ({@link #init(BTreeHeap)}).
 */
public interface HeapADT {

	/**
	 * Called when the object has been stored in the map.
	 */
	void add() throws IOException;

	/**
	 * Called when the object is removed from the map or replaced; it frees its heap data.
	 */
	void delete() throws IOException;

	/**
	 * Called on an object just read from the map.
	 * 
	 * @param heap the heap of the map
	 * @return the object to hand out in place of the one read
	 */
	HeapADT init(BTreeHeap heap) throws IOException;
}
