/*
 * A UI item that holds a tree of items, with roots, each item's parent and children, traversal
 * from an item through a callback, and handles to every item; the loaded items can be handed back
 * through setResolvedItems.
 */
package com.ibm.team.apt.api.common;

import com.ibm.jdojo.lang.IJSFunction;

public interface IUIItemHierarchy<T extends IUIItem> extends IUIItem {
	
	public static interface ICallback<T> extends IJSFunction {
		
		public void call(T item);
		
	}

	public T getParent(T item);

	/*
	 * Might be a blocking call.
	 */
	public T[] getChildren(T item);
	
	public T[] getRoots();
	
	/*
	 * Might be a blocking call.
	 */
	public IUIItemHandle<T>[] allItems();
	
	public void forEach(T item, ICallback<T> callback);
	
	public boolean contains(T item);
	
	public void setResolvedItems(T[] items);

}
