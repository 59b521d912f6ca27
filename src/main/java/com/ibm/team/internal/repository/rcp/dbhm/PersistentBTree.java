package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.internal.repository.rcp.util.RAFWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * PersistentBTree
 * 
 * A persistent bytes-to-bytes BTree.
 * 
 *
 */
public class PersistentBTree extends BTree {
	
	/**
	 * PersistentBTree constructor.  
	 * 
	 * @param keySize	Size of the keys.
	 * @param blockSize	Size of the blocks BTree will try to use.
	 * @param comparator	Comparator for the keys.
	 * @param allocator	Allocator for getting blocks from the heap.
	 * @param raf	File wrapper for the heap.
	 * @throws IOException
	 */
	public PersistentBTree (int keySize, int blockSize, BTreeComparator comparator, PersistentBTreeAllocator allocator, RAFWrapper raf) 
			throws IOException {
		super (raf, comparator, allocator);
		byte[] data =  allocator.getBTreePersistedData();
        // No saved state yet, so build an empty tree with the given sizes and no root (-1).
        if (data.length == 0) {
            init (keySize, blockSize, -1);
        } else {
        	DataInputStream in = new DataInputStream (new UnsynchronizedByteArrayInputStream(data));
        	// Saved values override the keySize and blockSize arguments. The read order must match
        	// sync().
        	keySize = in.readInt();
        	blockSize = in.readInt();
        	root = in.readLong();
        	init (keySize, blockSize, root);
        }
	}

	
	/**
	 * BTree.sync persists the root location in the persistent allocator.
	 * @see com.ibm.team.internal.repository.rcp.dbhm.BTree#sync()
	 */
	@Override
	public void sync() throws IOException {
		super.sync();
		UnsynchronizedByteArrayOutputStream out = new UnsynchronizedByteArrayOutputStream();
    	DataOutputStream dataOut = new DataOutputStream (out);
    	// Layout is 16 bytes: key size, node size, root location. The constructor reads them back
    	// in this order.
    	dataOut.writeInt(keySize);
    	dataOut.writeInt(nodeSize);
    	dataOut.writeLong(root);
    	dataOut.close();
    	((PersistentBTreeAllocator) allocator).setBTreePersistentData(out.toByteArray());
	}

}
