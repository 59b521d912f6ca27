/*
 * Caches values in a disk-backed hash map whose heap lives in a caller-supplied file, deleted at
 * JVM exit or when the heap is finalized. The constructor holds back heap and table setup until
 * the file is known, then runs init once. Stored values are read back with plain Java
 * deserialization.
 */
package com.ibm.team.reports.service.oda.internal.util;

import com.ibm.team.reports.service.oda.internal.ServiceQuery;
import com.ibm.team.repository.common.internal.content.util.BTreeHeap;
import com.ibm.team.repository.common.internal.content.util.CachedDiskBackedHashMap;
import com.ibm.team.repository.common.internal.content.util.DBHMException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class QueryCache<K, V> extends CachedDiskBackedHashMap<K, V> {

	private final File tempFile;
	// The super constructor calls initHeap/initTablePtr before tempFile is set;
	// those calls are skipped until this flag is true and init() is run here.
	private boolean doneInitializing;

	public QueryCache(File tempFile) {
		super(17L, 0.75, 5);
		this.tempFile = tempFile;
		doneInitializing = true;
		try {
			init();
		} catch (IOException e) {
			// Wraps the checked IOException so the constructor throws only an unchecked exception.
			throw new DBHMException(e);
		}
	}

	/**
	 * Reads one serialized object from the stream and returns it.
	 */
	protected Object readObject(InputStream in, int size) throws IOException, ClassNotFoundException {
		ObjectInputStream oin = new ObjectInputStream(in) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Resolve QueryValues through this bundle's class loader
				if (desc.getName().equals(ServiceQuery.QueryValues.class.getName())) {
					// Returns the class as loaded here, instead of the stream's default lookup.
					return ServiceQuery.QueryValues.class;
				}
				return super.resolveClass(desc);
			}
		};
		Object o = oin.readObject();
		return o;
	}

	protected void initHeap() throws IOException {
		if (doneInitializing) {
			super.initHeap();
		}
	}

	protected void initTablePtr() throws IOException {
		if (doneInitializing) {
			super.initTablePtr();
		}
	}

	protected BTreeHeap newBTreeHeap() throws IOException {
		return new DataBTreeHeap();
	}

	private class DataBTreeHeap extends BTreeHeap {
		public DataBTreeHeap() throws IOException {
			// The heap's file is also removed in finalize below, whichever comes first.
			QueryCache.this.tempFile.deleteOnExit();
			init(QueryCache.this.tempFile);
		}

		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			// Deletes the backing file only when the heap holds a file handle.
			if (raf != null) {
				raf.getFn().delete();
			}
		}
	}
}
