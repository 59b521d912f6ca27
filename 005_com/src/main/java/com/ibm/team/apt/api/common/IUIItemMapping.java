package com.ibm.team.apt.api.common;

/**
 * Maps key items to value items; getKeysForValue gives the reverse lookup from a value to its
 * keys.
 */
public interface IUIItemMapping<K extends IUIItem, V extends IUIItem> extends IUIItem {

	V[] getValues(K key);
	
	K[] getKeysForValue(V value);

	boolean contains(K workItemCategoryWithArea);
	
	K[] keys();
	
	IUIItemHandle<IUIItem>[] allItems();
	
	/**
	 * Sets the resolved keys and values.
	 * 
	 * @param newKeysAndValuesMapping
	 */
	void setResolvedItems(IUIItem[] newKeysAndValuesMapping);
	
}
