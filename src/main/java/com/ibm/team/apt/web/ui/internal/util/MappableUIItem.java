/*
 * Adapts a UI item to IMappable by using the item's own item id as its identifier; getUIItem
 * returns the wrapped item.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.IUIItem;

public class MappableUIItem<T extends IUIItem> extends DojoObject implements IMappable {

	private final T fUItem;
	
	public MappableUIItem(T  uiItem) {
		fUItem = uiItem;
	}
	
	@Override
	public String getIdentifier() {
		return fUItem.getItemId();
	}

	public T getUIItem() {
		return fUItem;
	}

}
