/*
 * Holds a mapping from key items to lists of value items, received as a DTO and indexed by key
 * handle in the constructor. resolve gathers all key and value handles through allItems and asks
 * the store for those items. It stores the result with setResolvedItems, then completes the
 * caller's future with this mapping. getValues and keys read that cache, so one of those two
 * methods must run first.
 */
package com.ibm.team.apt.web.client.internal.items;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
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

public class UIItemMapping<K extends IUIItem, V extends IUIItem> extends UIItem<UIItemMappingDTO> implements IUIItemMapping<K, V> {

    private JSMap<String[]> fMapping;

    /**
     * Resolved keys and values together, keyed by handle value; null until setResolvedItems runs.
     */
    private JSMap<IUIItem> fItemCache;

    private IUIItemHandle<IUIItem>[] fAllItems;

    public UIItemMapping(UIItemMappingDTO source) {
        super(source);
        fMapping = new JSMap<String[]>();
        for (MappingEntryDTO entry : source.mappings) {
            fMapping.put(entry.key, entry.values);
        }
    }

    /**
     * Returns null, not an empty array, for a key with no entry; otherwise resolves each mapped
     * handle in the stored order.
     */
    public V[] getValues(K key) {
        String[] vs = fMapping.get(UIItemHandle.itemHandleFor(key).getHandleValue());
        if (vs == null)
            return null;
        @SuppressWarnings("unchecked")
        V[] result = (V[])JSArrays.<V>create();
        for (String value : vs) {
            assert fItemCache.contains(value);
            @SuppressWarnings("unchecked")
            V item = (V) fItemCache.get(value);
            JSArrays.push(result, item);
        }
        return result;
    }

    public boolean contains(K key) {
        return fMapping.contains(key.getItemId());
    }

    @SuppressWarnings("unchecked")
    public K[] keys() {
        K[] result = (K[])JSArrays.<K>create();
        for (String key : fMapping.keys()) {
            assert fItemCache.contains(key);
            @SuppressWarnings("unchecked")
            K item = (K)fItemCache.get(key);
            JSArrays.push(result, item);
        }
        return result;
    }

    /**
     * Built once, then reused; each entry adds its key handle, then its value handles, without
     * dropping repeats, so an item that is both key and value appears twice.
     */
    @SuppressWarnings("unchecked")
    public IUIItemHandle<IUIItem>[] allItems() {
        if (fAllItems == null) {
            fAllItems = (IUIItemHandle<IUIItem>[]) JSArrays.<IUIItemHandle<IUIItem>>create();
            if (fSource.mappings != null) {
                for (MappingEntryDTO entry : fSource.mappings) {
                    IUIItemHandle<IUIItem> handle = UIItemHandle.fromHandle(entry.key);
                    JSArrays.<IUIItemHandle<IUIItem>>push(fAllItems, handle);
                    if (entry.values != null) {
                        for (String value : entry.values) {
                            IUIItemHandle<IUIItem> valueHandle = UIItemHandle.fromHandle(value);
                            JSArrays.<IUIItemHandle<IUIItem>>push(fAllItems, valueHandle);
                        }
                    }
                }
            }
        }
        return fAllItems;
    }

    public void setResolvedItems(IUIItem[] items) {
        fItemCache = new JSMap<IUIItem>();
        for (IUIItem item : items) {
            fItemCache.put(UIItemHandle.itemHandleFor(item).getHandleValue(), item);
        }
    }

    @SuppressWarnings("unchecked")
    public void resolve(IPlanningItemStore store, final IFuture<IUIItemMapping<K, V>, Object> future) {
        final IUIItemMapping<K, V> mapping = this;
        IFuture.IResultCallback<IUIItem[]> callback = new IFuture.IResultCallback<IUIItem[]>() {
            public void call(IUIItem[] result) {
                setResolvedItems(result);
                future.callback(mapping);
            }
        };
        IFuture<IUIItem[], Object> onItems = Future.newInstance(callback, future.getErrCallback(), future.getProgressMonitor());
        store.withItems(allItems(), onItems, new Flag[0]);
    }
}
