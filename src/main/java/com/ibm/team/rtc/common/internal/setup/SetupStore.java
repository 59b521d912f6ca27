/*
 * Keeps setup artifacts in two maps, a transient one and a persistent one, plus a reverse map from
 * item handles back to their transient ids. Lookups prefer the transient entry, and update() uses
 * the reverse map to replace a stored item under the id it was first set with.
 */
package com.ibm.team.rtc.common.internal.setup;

import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

import java.util.HashMap;
import java.util.Map;

public class SetupStore implements ISetupStore {
	private Map<String, Object> fPersistentStore;
	private Map<String, Object> fInternalStore;
	private ItemHandleAwareHashMap fReverseItemStore; 

	public SetupStore() {
		fPersistentStore = new HashMap<String, Object>();
		fInternalStore = new HashMap<String, Object>();
		fReverseItemStore = new ItemHandleAwareHashMap();		
	}	

	@SuppressWarnings("unchecked")
	public <T> T get(String id) {
		// A transient entry wins even when its value is null, because containsKey is checked
		// rather than the value.
		return (T) ((fInternalStore.containsKey(id)) ? fInternalStore.get(id) : fPersistentStore.get(id));
	}

	public <T> void set(String id, T item) {
		set(id, item, false);
	}
	
	@SuppressWarnings("unchecked")
	public <T> void set(String id, T item, boolean persist) {
		if (persist) {
			fPersistentStore.put(id, item);
		} else {
			fInternalStore.put(id, item);
			// Only transient handles are indexed, so update() never touches persisted entries.
			if (item instanceof IItemHandle) {
				fReverseItemStore.put(item, id);
			}
		}
	}

	@Override
	public void clear() {
		clear(false);
	}

	@Override
	public void clear(boolean clearPersisted) {
		fInternalStore.clear();
		fReverseItemStore.clear();
		if (clearPersisted) {
			fPersistentStore.clear();
		}
	}

	@Override
	public boolean contains(String id) {
		return fInternalStore.containsKey(id) || fPersistentStore.containsKey(id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void update(T item) {
		if ((item instanceof IItem) && fReverseItemStore.containsKey(item)) {
			fInternalStore.put((String)fReverseItemStore.get(item), item);
		}
	}
}
