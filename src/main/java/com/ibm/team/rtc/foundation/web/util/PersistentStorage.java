/*
 * Wraps a Store namespace ending in "@storage" as a versioned key-value store with no eviction. A
 * details record under the null key holds the version. When that record is missing or its version
 * differs from the constructor's, every entry is cleared and the record is rewritten. putEntry
 * passes quota failures on as StorageException, so callers decide what to drop.
 */
package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IllegalArgumentException;

public class PersistentStorage extends DojoObject {
	/**
	 * A null id maps to the bare namespace name in Store, which keeps this record apart from the
	 * prefixed entry keys.
	 */
	public static final String STORAGE_DETAILS = null;

	private int _version;
	private Store _store;

	private static class StorageDetails {
		public final Integer version;

		public StorageDetails(Integer version) {
			this.version= version;
		}
	}

	public PersistentStorage(String name, int version) {
		if (name == null) { 
			throw new IllegalArgumentException("name must not be null");
		}
		
		name += "@storage";

		this._version= version;
		this._store= new Store(name, false);

		StorageDetails details= (StorageDetails) _store.getEntry(STORAGE_DETAILS);
		if (details == null || details.version == null) {
			try {
				clear_2();
			} catch (StorageException e) {
				// Fall back to an in-memory store
				this._store = new Store(STORAGE_DETAILS, true);
				clear_2();
			}
		} else {
			if (details.version != _version) {
				clear_2();
			}
		}
	}

	public void putEntry(String id, Object value) throws StorageException {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("value must not be null");
		}

		_store.putEntry(id, value);
	}

	public Object getEntry(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}

		return _store.getEntry(id);
	}

	public void clearEntry(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}

		_store.clearEntry(id);
	}

	/**
	 * Clear all associated entries
	 */
	public void clear_2() {
		_store.clear_2();
		// The details record survives Store.clear_2 and is overwritten here with the current
		// version.
		_store.putEntry(STORAGE_DETAILS, new StorageDetails(_version));
	}

	public long size() {
		return _store.size();
	}

}
