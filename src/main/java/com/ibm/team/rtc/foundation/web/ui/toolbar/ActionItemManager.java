/*
 * Keeps an ordered list of action items and a dirty flag that each insertion or successful removal
 * sets. Items are appended, inserted at an index, or placed relative to an item named by a path.
 * Removal and lookup go by id.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IActionItemManager;

public abstract class ActionItemManager<T extends IAbstractItem> extends DojoObject implements IActionItemManager<T> {
	
	protected JSArray<T> fItems;
	private boolean fDirty;
	
	public ActionItemManager() {
		super();
		fItems = new JSArray<T>();
		fDirty=false;
	}
	
	public void addItem(T item) {
		addItemAt(-1,item);
	}
	
	/**
	 * A negative index appends, and an index at or past the length also appends: index 7 with 3
	 * items pushes to position 3.
	 */
	public void addItemAt(int index, T item) {
		if (index>=0) {
			index = JSMath.min(index, fItems.length);
		}
		if (index>=0 && index<fItems.length)
			fItems.splice(index, 0, item);
		else	
			fItems.push(item);
		fDirty = true;
	}
		
	public void addItemsAt(int index, T[] items) {
		if (index>=0) {
			index = JSMath.min(index, fItems.length);
		}
		// The index advances after each insert so the items keep their given order; a negative
		// index stays negative, so every item is appended.
		for (T item: items) { 
			addItemAt(index,item);
			if (index>=0) {
				index++;
			}
		}
	}
	
	public void addItemWithPath(String path, T item) {
		final int index = computeIndex(path);
		addItemAt(index, item);
	}
	

	public void addItemsWithPath(String path, T[] items) {
		final int index = computeIndex(path);
		addItemsAt(index, items);
	}
	
	public void removeItemWithID(String id) {
		for (int i=0;i<fItems.length;i++) {
			// Only the first match is removed; an unknown id leaves the list and the dirty flag
			// unchanged.
			if (fItems.get(i).getId().equals(id)) {
				fItems.splice(i, 1);
				fDirty = true;
				return;
			}
		}
	}
	
	public void  removeItem(T item) {
		removeItemWithID(item.getId());
	}
	
	public boolean isEmpty() {
		if (fItems.length==0) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null path or an unmatched path appends, and an empty path gives 0. A path matching an item
	 * of style 16 or 64 gives the index of the next such item, or the end if none follows. Any
	 * other match gives the position just after it.
	 */
	private int computeIndex(String path) {
		int index = fItems.length;
		if (path!=null) {
			if (path==null || path.length()!=0) {
				for (int i = 0; i < fItems.length; i++) {
					T item = fItems.get(i);
					if (path.equals(item.getId())) {
						int style = item.getStyle();
						// styles 16 and 64 mark section boundaries
						if (style == 16 || style == 64) {
							for (int y = i + 1; y < fItems.length; y++) {
								item = fItems.get(y);
								style = item.getStyle();
								if (style == 16 || style == 64) {
									index = y;
									break;
								}
							}
						} else {
							index = i + 1;
						}
						break;
					}
				}
			} else {
				index = 0;
			}
		}
		return index;
	}
	
	public T getItem(String id){
		for (int i = 0; i < fItems.length; i++) {
			final T item = fItems.get(i);
			if(item.getId()==id){
				return item;
			}
		}
		return null;
	}
	
	public boolean isDirty() {
		return fDirty;
	}
}
