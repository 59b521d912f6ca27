/*
 * Holds a tree of planning items received as a DTO whose nodes each name an item handle value and
 * the handle values of its children. The constructor indexes each child against its parent.
 * allItems lists the node handles so the items can be fetched, and setResolvedItems must then be
 * given those items before getFocus, getParent, getChildren, getRoots or contains, because they
 * read the item map it builds.
 */
package com.ibm.team.apt.web.client.internal.items;

import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.web.client.internal.dto.NodeDTO;
import com.ibm.team.apt.web.client.internal.dto.UIItemHierarchyDTO;

public class UIItemHierarchy<T extends IUIItem> extends UIItem<UIItemHierarchyDTO> implements IUIItemHierarchy<T> {

    /**
     * Child handle value to parent handle value; only the constructor writes it.
     */
    private JSMap<String> fChildrenToParent;
    /**
     * Resolved items keyed by handle value; null until setResolvedItems runs.
     */
    private JSMap<T> fItemMap;
    private IUIItemHandle<T>[] fAllItems;

    @SuppressWarnings("unchecked")
    public UIItemHierarchy(UIItemHierarchyDTO source) {
        super(source);
        fChildrenToParent = new JSMap<String>();
        populateChildrenToParentCache();
    }

    /**
     * An item that appears in no outgoing list gets no entry, which getParent reports as having no
     * parent.
     */
    private void populateChildrenToParentCache() {
        if (fSource.nodes == null)
            return;
        for (NodeDTO node : fSource.nodes) {
            if (node.outgoing != null) {
                for (String child : node.outgoing) {
                    fChildrenToParent.put(child, node.value);
                }
            }
        }
    }

    /**
     * Returns the focus item or <code>null</code> if
     * the focus item has not been resolved resp. if the
     * focus item does not exist in the hierarchy structure.
     *
     * @return the focus item
     */
    public T getFocus() {
        String focus = fSource.focus;
        // The Undefined check covers a focus field that is absent from the received data rather
        // than set to null.
        if (focus == null || focus == Undefined.VALUE())
            return null;
        assert fItemMap.contains(focus);
        return fItemMap.get(focus);
    }

    /**
     * Resolves the parent handle from the child index through the item map; an item no node lists
     * as a child gets null.
     */
    public T getParent(T item) {
        String itemHandeValue = UIItemHandle.itemHandleFor(item).getHandleValue();
        if (fChildrenToParent.contains(itemHandeValue)) {
            String parentHandle = fChildrenToParent.get(itemHandeValue);
            assert fItemMap.contains(parentHandle);
            return fItemMap.get(parentHandle);
        }
        return null;
    }

    /**
     * Finds the node whose value matches the item's handle and resolves its outgoing handles in
     * order; an item with no node, or with no children, yields an empty array, not null.
     */
    @SuppressWarnings("unchecked")
    public T[] getChildren(T item) {
        if (fSource.nodes == null)
            return (T[])JSArrays.<T>create();
        String itemHandleValue = UIItemHandle.itemHandleFor(item).getHandleValue();
        for (NodeDTO node : fSource.nodes) {
            if (itemHandleValue == node.value && node.outgoing != null) {
                T[] result = (T[])JSArrays.<T>create();
                for (String childHandle : node.outgoing) {
                    assert fItemMap.contains(childHandle);
                    T child = fItemMap.get(childHandle);
                    JSArrays.push(result, child);
                }
                return result;
            }
        }
        return (T[])JSArrays.<T>create();
    }

    /**
     * Keeps each resolved item whose getParent is null, that is, each item no node lists as a
     * child.
     */
    @SuppressWarnings("unchecked")
    public T[] getRoots() {
        IUIItem[] result = JSArrays.create();
        for (String key : fItemMap.keys()) {
            T item = fItemMap.get(key);
            if (getParent(item) == null) {
                JSArrays.push(result, item);
            }
        }
        return (T[])result;
    }

    /**
     * Visits focus and its descendants depth first with an explicit stack; pop takes the last
     * pushed item, so for children [a, b] the callback sees b and b's subtree before a.
     */
    public void forEach(T focus, ICallback<T> callback) {
        JSArray<T> stack = new JSArray<T>();
        stack.push(focus);
        while (stack.length > 0) {
            T item = stack.pop();
            callback.call(item);
            T[] children = getChildren(item);
            if (children != null) {
                stack.pushArray(children);
            }
        }
    }

    public boolean contains(T item) {
        return fItemMap.contains(UIItemHandle.itemHandleFor(item).getHandleValue());
    }

    /**
     * Built on the first call from node values alone and reused afterwards, so it works before
     * setResolvedItems and can supply the handles to fetch.
     */
    @SuppressWarnings("unchecked")
    public IUIItemHandle<T>[] allItems() {
        if (fAllItems == null) {
            fAllItems = (IUIItemHandle<T>[]) JSArrays.<IUIItemHandle<T>>create();
            if (fSource.nodes != null) {
                for(NodeDTO node : fSource.nodes) {
                    IUIItemHandle<T> handle = UIItemHandle.fromHandle(node.value);
                    JSArrays.<IUIItemHandle<T>>push(fAllItems, handle);
                }
            }
        }
        return fAllItems;
    }

    /**
     * Replaces any earlier map, so lookups see only the latest items.
     */
    @SuppressWarnings("unchecked")
    public void setResolvedItems(T[] items) {
        fItemMap = new JSMap<T>();
        for (T item : items) {
            fItemMap.put(UIItemHandle.itemHandleFor(item).getHandleValue(), item);
        }
    }
}
