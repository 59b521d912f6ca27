package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayInputStream;
import com.ibm.team.internal.repository.rcp.streams.UnsynchronizedByteArrayOutputStream;
import com.ibm.team.repository.common.util.NLS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A persistent disk-backed hash map. To be used for creating large persistent hash maps. Typically used for implementing indices to very large
 * collections.
 * There is an in memory cache which is not synchronized in this implementation.
 * 
 */
public class PersistentDiskBackedHashMap<K, V> extends CachedDiskBackedHashMap<K, V> {
	/**
	 * Stays false until initFromFile has loaded the file, so the initHeap and initTablePtr
	 * overrides below do nothing before then.
	 */
	private boolean doneInitializing;
	private boolean closed;

	/**
	 * @param initialCapacity <i>treetops</i> in root node
	 * @param loadFactor ignored
	 * @param maxCacheSize number of HashEntry's in cache
	 * @param hashMapFn
	 */
	public PersistentDiskBackedHashMap(long initialCapacity, double loadFactor, int maxCacheSize, String hashMapFn) {
		this(initialCapacity, loadFactor, maxCacheSize, new File(hashMapFn));
	}

	/**
	 * @param initialCapacity <i>treetops</i> in root node
	 * @param loadFactor ignored
	 * @param maxCacheSize number of HashEntry's in cache
	 * @param hashMapFile
	 */
	public PersistentDiskBackedHashMap(long initialCapacity, double loadFactor, int maxCacheSize, File hashMapFile) {
		super(initialCapacity, loadFactor, maxCacheSize);

		try {
			initFromFile(hashMapFile);
		} catch (IOException e) {
			throw new DBHMException(e);
		}
	}

	/**
	 * @param initialCapacity <i>treetops</i> in root node
	 * @param loadFactor ignored
	 * @param hashMapFile
	 */
	public PersistentDiskBackedHashMap(long initialCapacity, double loadFactor, String hashMapFile) {
		this(initialCapacity, loadFactor, new File(hashMapFile));
	}

	/**
	 * @param initialCapacity <i>treetops</i> in root node
	 * @param loadFactor ignored
	 * @param hashMapFile
	 */
	public PersistentDiskBackedHashMap(long initialCapacity, double loadFactor, File hashMapFile) {
		super(initialCapacity, loadFactor);

		try {
			initFromFile(hashMapFile);
		} catch (IOException e) {
			throw new DBHMException(e);
		}
	}

	/**
	 * @param initialCapacity <i>treetops</i> in root node
	 * @param hashMapFile
	 */
	public PersistentDiskBackedHashMap(long initialCapacity, String hashMapFile) {
		this(initialCapacity, new File(hashMapFile));
	}

	/**
	 * @param initialCapacity <i>treetops</i> in root node
	 * @param hashMapFile
	 */
	public PersistentDiskBackedHashMap(long initialCapacity, File hashMapFile) {
		super(initialCapacity);

		try {
			initFromFile(hashMapFile);
		} catch (IOException e) {
			throw new DBHMException(e);
		}
	}

	/**
	 * @param hashMapFn the heap file name
	 */
	public PersistentDiskBackedHashMap(String hashMapFn) {
		this(new File(hashMapFn));
	}

	/**
	 * @param hashMapFn the heap file
	 */
	public PersistentDiskBackedHashMap(File hashMapFn) {
		try {
			initFromFile(hashMapFn);
		} catch (IOException e) {
			throw new DBHMException(e);
		}
	}

	/**
	 * An empty persisted block means a new file: the heap is adopted and a fresh table is set up.
	 * Otherwise the block must be a format byte of 1, then tablePtr, size, capacity and
	 * numHeapADTs as longs, then subclass metadata. This order must match persist().
	 */
	protected void initFromFile(File hashMapFn) throws IOException {
		PersistentBTreeHeap h = newPersistentBTreeHeap(hashMapFn);

		boolean success = false;

		try {
			byte[] data = h.getPersistedData();

			if (data.length == 0) {
				heap = h;
				// Set before initTablePtr so that the override passes the call on to super instead
				// of skipping it.
				doneInitializing = true;
				initTablePtr();
			} else {
				DataInputStream in = new DataInputStream(new UnsynchronizedByteArrayInputStream(data));
				// readByte is signed. Any byte other than 1 is rejected before the longs are read.
				int format = in.readByte();
				if (format != 1) {
					String msg = NLS.bind("Old format version {0} does not match version {1}.", format, new Object[] { 1 });
					throw new IOException(msg);
				}
	
				tablePtr = in.readLong();
				size = in.readLong();
				capacity = in.readLong();
				numHeapADTs = in.readLong();
				// Subclass metadata is read after the four longs, in the same order
				// writeCustomMetadata writes it.
				readCustomMetadata(in);
	
				heap = h;
	
				// doneInitializing is still false here, so any initHeap or initTablePtr reached
				// from super.init() does nothing.
				super.init();
	
				doneInitializing = true;
			}
			
			success = true;
		} finally {
			// The heap is closed only when loading failed. On success the map keeps it open. A
			// close error is dropped so the original exception propagates.
			if (!success) {
				try {
					h.close();
				} catch (IOException e) {
					// ignore the exception. Throw the original exception if there is one.
				}
			}
		}
	}

	protected PersistentBTreeHeap newPersistentBTreeHeap(File hashMapFn) throws IOException {
		try {
			return new PersistentBTreeHeap(hashMapFn);
		} catch (BadHeapException e) {
			throw new DBHMException(e);
		} catch (IllegalArgumentException e) {
			throw new DBHMException(e);
		}
	}

	@Override
	protected void initHeap() throws IOException {
		// Skipped until initFromFile has finished.
		if (doneInitializing) {
			super.initHeap();
		}
	}

	@Override
	protected void initTablePtr() throws IOException {
		if (doneInitializing) {
			super.initTablePtr();
		}
	}

	/**
	 * Same as {@link #persist()} except the backing heap is closed.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Even if persist fails, the heap is closed and closed is set, so finalize will not retry.
		// A DBHMException from closing is dropped so the persist error is the one thrown.
		try {
			persist();
		} catch (IllegalStateException e) {
			try {
				((PersistentBTreeHeap) heap).close();
			} catch (DBHMException e2) {
				// do nothing
			}
			closed = true;
			throw new DBHMException(e);
		} catch (IOException e) {
			try {
				((PersistentBTreeHeap) heap).close();
			} catch (DBHMException e2) {
				// do nothing
			}
			closed = true;
			throw new DBHMException(e);
		}
		((PersistentBTreeHeap) heap).close();
		closed = true;
	}

	/**
	 * Writes out pending updates.
	 * 
	 * @throws IOException
	 */
	public void persist() throws IOException {
		// Cached entries go out first so the header written below counts them.
		flushCache();

		// The 24 bytes only size the buffer at the start. The header is 1 + 4*8 = 33 bytes plus
		// custom metadata, so the buffer grows.
		UnsynchronizedByteArrayOutputStream o = new UnsynchronizedByteArrayOutputStream(3 * 8);
		DataOutputStream ou = new DataOutputStream(o);
		// Field order must match initFromFile: format byte, tablePtr, size, capacity, numHeapADTs,
		// custom metadata.
		ou.writeByte(1);
		ou.writeLong(tablePtr);
		ou.writeLong(size);
		ou.writeLong(capacity);
		ou.writeLong(numHeapADTs);
		writeCustomMetadata(ou); // hook for subclasses
		ou.flush();

		((PersistentBTreeHeap) heap).setPersistedData(o.toByteArray());
		((PersistentBTreeHeap) heap).persist();
	}

	/**
	 * Hook for subclasses. Writes out <i>custom</i> metadata. Intended to be overridden by subclass.
	 * 
	 * @param ou
	 * @throws IOException
	 */
	protected void writeCustomMetadata(DataOutputStream ou) throws IOException {
	}

	/**
	 * Hook for subclasses. Reads in <i>custom</i> metadata. Intended to be overriden by subclass.
	 * 
	 * @param in
	 * @throws IOException
	 */
	protected void readCustomMetadata(DataInputStream in) throws IOException {
	}

	@Override
	protected void finalize() throws Throwable {
		// Persists and closes a map its owner never closed. An IOException is ignored here.
		if (!closed) {
			try {
				close();
			} catch (IOException e) {
				// ignore
			}
		}
		super.finalize();
	}
}
