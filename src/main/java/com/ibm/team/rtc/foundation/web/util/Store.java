/*
 * Persists JSON-serialized values under one namespace, either in browser localStorage or in a
 * static in-memory map. The map is used when requested or when localStorage is absent. Each id is
 * stored under name + "$" + id, while a null id maps to the bare name, which clear_2 leaves in
 * place. A DOMException with code 22 during a write becomes StorageException.
 */
package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.DOMException;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.IllegalArgumentException;

class Store extends DojoObject {

	/**
	 * Joins namespace and id; _checkId rejects ids containing it.
	 */
	private static final String SEPERATOR = "$";

	private interface IStorage {
		void setItem(String id, String value);
		void removeItem(String id);
		String getItem(String id);
		String[] keys();
	}

	private static class LocalStorage extends DojoObject implements IStorage {
		@Override
		public void setItem(String id, String value) {
			BrowserEnvironment.window.localStorage.setItem(id, value);
		}
		@Override
		public void removeItem(String id) {
			BrowserEnvironment.window.localStorage.removeItem(id);
		}		
		@Override
		public String getItem(String id) {
			return BrowserEnvironment.window.localStorage.getItem(id);
		}
		@Override
		public String[] keys() {
			// Copies the keys into an array first, so clear_2 can remove items without shifting
			// the indexes it is walking.
			String[] result = new String[0];
			for (int i = 0, length = BrowserEnvironment.window.localStorage.length; i < length; i++) {
				JSArrays.push(result, BrowserEnvironment.window.localStorage.key(i));
			}
			return result;
		}
	}

	private static class FakeStorage extends DojoObject implements IStorage {
		/**
		 * Static, so every FakeStorage instance shares one map and in-memory stores with the same
		 * name see the same data.
		 */
		private static JSMap<String> _map;
		private FakeStorage() {
			if (_map == null) {
				_map = new JSMap<String>();
			}
		}
		@Override
		public void setItem(String id, String value) {
			_map.put(id, value);
		}
		@Override
		public void removeItem(String id) {
			_map.remove(id);
		}
		@Override
		public String getItem(String id) {
			return _map.get(id);
		}
		@Override
		public String[] keys() {
			return _map.keys();
		}
	}

	// The namespace for _all_ of the stored items
	private final String _name;
	private final IStorage _storage;

	public Store(String name, boolean fake) {
		this._name = name;
		this._storage = fake ? new FakeStorage() : _getStorage();
	}

	public void putEntry(String id, Object value) throws StorageException {
		_checkId(id);

		if (value == null) {
			throw new IllegalArgumentException("value must not be null");
		}
		try  {
			_commit(id, value);
		}
		catch (DOMException e) {
			switch (e.code) {
			// Reporting quota exhaustion as StorageException lets callers evict entries and retry.
			case 22: // QUOTA_EXCEEDED_ERR
				throw new StorageException();
			}
		}
	}

	public Object getEntry(String id) {
		_checkId(id);
		return _read(id);
	}

	public void clearEntry(String id) {
		_checkId(id);

		_storage.removeItem(_getStorageId(id));
	}

	/**
	 * Clear all associated entries
	 */
	public void clear_2() {
		String[] keys = _storage.keys();
		for (String key : keys) {
			// Only keys starting with name + "$" are removed; the bare name key holding a details
			// record stays.
			if (JSStrings.indexOf(key, _getPrefix()) == 0) {
				_storage.removeItem(key);
			}
		}
	}

	public long size() {
		long result = 0;
		String key;
		// Length is UTF-16
		if (_storage.getItem(_name) != null) {
			// The bare name entry adds its character count once, and each prefixed entry adds
			// twice its count. The total is then truncated by integer division by 1024. For
			// example, one prefixed 1536-character value gives 3072 / 1024 = 3.
			result += _storage.getItem(_name).length();
		}
		for (String key1 : _storage.keys()) {
			key = key1;
			if (JSStrings.indexOf(key, _getPrefix()) == 0) {
				result += 2 * _storage.getItem(key).length();
			}
		}
		return result / 1024;
	}

	private Object _read(String id) {
		return JsonIO.<Object>parse(_storage.getItem(_getStorageId(id)));
	}

	private void _commit(String id, Object object) {
		_storage.setItem(_getStorageId(id), JsonIO.stringify(object));
	}

	private String _getStorageId(String id) {
		// A null id addresses the bare namespace name instead of a prefixed key.
		return id == null ? _name : _getPrefix() + id;
	}

	private String _getPrefix() {
		return _name + SEPERATOR;
	}

	private void _checkId(String id) {
		// Null ids pass, since they address the bare name.
		if (id != null && JSStrings.indexOf(id, SEPERATOR) > -1) {
			throw new IllegalArgumentException("id cannot contain " + SEPERATOR);
		}
	}

	private static IStorage _getStorage() {
		// Falls back to the in-memory map when the browser exposes no localStorage.
		return BrowserEnvironment.window.localStorage != null ? new LocalStorage() : new FakeStorage();
	}
}
