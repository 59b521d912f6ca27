/*
 * A UI item that groups other items and exposes them as handles of type V.
 */
package com.ibm.team.apt.api.common;

public interface IUIItemCollection<V extends IUIItem> extends IUIItem {

	public IUIItemHandle<V>[] getItems();
}
