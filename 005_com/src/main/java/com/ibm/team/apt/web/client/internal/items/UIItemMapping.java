/*
 * Holds a many-to-many mapping between UI items received as handle strings, and resolves those
 * handles to item objects. The constructor builds a forward map from each key handle to its value
 * handles and a reverse map from each value handle to every key that lists it. resolve must
 * complete before getValues, keys or getKeysForValue are used. It asks the store for every handle
 * from allItems and, once the items arrive, setResolvedItems fills the cache those lookups read,
 * then the caller's future receives this mapping.
 */
package com.ibm.team.apt.web.client.internal.items;

import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.internal.dto.MappingEntryDTO;
import com.ibm.team.apt.web.client.internal.dto.UIItemMappingDTO;

public class UIItemMapping<K extends IUIItem,V extends IUIItem> extends UIItem<UIItemMappingDTO> implements IUIItemMapping<K,V> {

	private JSMap<String[]> fMapping;
	private JSMap<String[]> fReverseMapping;
	/**
	 * Maps a handle value to its resolved item; stays null until setResolvedItems runs.
	 */
	private JSMap<IUIItem> fItemCache;
	/**
	 * Built on first call to allItems and reused after that.
	 */
	private IUIItemHandle<IUIItem>[] fAllItems;

	public UIItemMapping(UIItemMappingDTO source) {
		super(source);
		fMapping = new JSMap<String[]>();
		fReverseMapping = new JSMap<String[]>();
		for (MappingEntryDTO e: source.mappings) {
			fMapping.put(e.key, e.values);
			// An entry with undefined values still gets a forward entry but adds nothing to the
			// reverse map.
			if (Undefined.isDefined(e.values)) {
				for (String v: e.values) {
					// A value listed by keys A and B ends up mapped to [A, B], in the order the
					// entries arrive.
					if (fReverseMapping.contains(v)) {
						String[] keys = fReverseMapping.get(v);
						JSArrays.push(keys, e.key);
					} else {
						String[] keys = (String[]) JSArrays.create();
						JSArrays.push(keys, e.key);
						fReverseMapping.put(v, keys);
					}
				}
			} 
		}
	}

	public V[] getValues(K key) {
		String[] ids = fMapping.get(UIItemHandle.itemHandleFor(key).getHandleValue());
		// Null, not an empty array, marks a key that is absent from the mapping.
		if (ids == null) {
			return null;
		}
		IUIItem[] res = (IUIItem[])JSArrays.create();
		for (String id: ids) {
			assert fItemCache.contains(id);
			IUIItem item = fItemCache.get(id);
			JSArrays.push(res, item);
		}
		return (V[])res;
	}

	public boolean contains(K key) {
		return fMapping.contains(UIItemHandle.itemHandleFor(key).getHandleValue());
	}

	public K[] keys() {
		IUIItem[] res = (IUIItem[]) JSArrays.create();
		for (String key : fMapping.keys()) {
			assert fItemCache.contains(key);
			IUIItem item = fItemCache.get(key);
			JSArrays.push(res, item);
		}
		return (K[])res;
	}

	public K[] getKeysForValue(V value) {
		String[] keyIds = fReverseMapping.get(UIItemHandle.itemHandleFor(value).getHandleValue());
		if (keyIds == null) {
			return null;
		}
		IUIItem[] res = (IUIItem[])JSArrays.create();
		for (String id: keyIds) {
			assert fItemCache.contains(id);
			IUIItem item = fItemCache.get(id);
			JSArrays.push(res, item);
		}
		return (K[])res;
	}

	public IUIItemHandle<IUIItem>[] allItems() {
		if (fAllItems == null) {
			fAllItems = (IUIItemHandle<IUIItem>[]) JSArrays.create();
			JSSet<String> h = new JSSet<String>();
			// Every key is pushed, while the set h lets each value handle in only once. Keys are
			// not checked against values, so A->[x,y], B->[y] gives [A, x, y, B].
			for (MappingEntryDTO e: fSource.mappings) {
				IUIItemHandle<IUIItem> key = (IUIItemHandle<IUIItem>) UIItemHandle.fromHandle(e.key);
				JSArrays.push(fAllItems, key);
				if (e.values != null) {
					for (String v: e.values) {
						if (!h.contains(v)) {
							h.add(v);
							IUIItemHandle<IUIItem> value = (IUIItemHandle<IUIItem>) UIItemHandle.fromHandle(v);
							JSArrays.push(fAllItems, value);
						}
					}
				}
			}
		}
		return fAllItems;
	}

	public void setResolvedItems(IUIItem[] items) {
		// Replaces any earlier cache instead of merging into it.
		fItemCache = new JSMap<IUIItem>();
		for (IUIItem item : items) {
			fItemCache.put(UIItemHandle.itemHandleFor(item).getHandleValue(), item);
		}
	}

	@SuppressWarnings("unchecked")
	public void resolve(IPlanningItemStore store, final IFuture<IUIItemMapping<K,V>,Object> future) {
		// Captured so the anonymous callback can hand this mapping to the caller's future.
		final IUIItemMapping<K,V> mapping = this;
		IFuture.IResultCallback<IUIItem[]> onItemsCallback = new IFuture.IResultCallback<IUIItem[]>() {
			public void call(IUIItem[] result) {
				setResolvedItems(result);
				future.callback((IUIItemMapping<K, V>) mapping);
				return;
			}
		};
		// The inner future reuses the caller's error callback and progress monitor, so store
		// failures and progress reach the caller directly.
		IFuture<IUIItem[],Object> onItems = (IFuture<IUIItem[],Object>) Future.newInstance(onItemsCallback, future.getErrCallback(), future.getProgressMonitor());
		store.withItems(allItems(), onItems, new Flag[0]);
	}

}
