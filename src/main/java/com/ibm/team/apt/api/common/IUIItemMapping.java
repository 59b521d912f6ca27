/*
 * A UI item that maps each key item to an array of value items, and gives handles to every item
 * involved.
 */
package com.ibm.team.apt.api.common;

public interface IUIItemMapping<K extends IUIItem, V extends IUIItem> extends IUIItem {

	public V[] getValues(K key);
	
	public boolean contains(K key);
	
	public K[] keys();
	
	public IUIItemHandle<IUIItem>[] allItems();
	
	public void setResolvedItems(IUIItem[] items);
	
}
