/*
 * Wraps an item together with its own id and its parent's id, all fixed at construction.
 */
package com.ibm.team.workitem.web.internal.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.web.api.model.Item;
import com.ibm.team.workitem.shared.common.ITreeItem;

/**
 * An item that may have a parent item.
 * 
 * @see ITreeItem
 */
public class TreeItem<T extends Item> extends DojoObject implements ITreeItem {
	private final String _id;
	private final String _parentId;
	private final T _item;
	
	public TreeItem(final String id, final String parentId, final T item) {
		_id = id;
		_parentId = parentId;
		_item = item;
	}
	
	public String getId() {
		return _id;
	}

	public String getParentId() {
		// A null parent id is returned as an empty string, so callers never get null here.
		return _parentId != null ? _parentId : "";
	}
	
	public T getItem() {
		return _item;
	}
}
