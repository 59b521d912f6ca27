/*
 * Adapts a UI item handle to IMappable by exposing the handle's item id as its identifier; despite
 * its name, getUIItem returns the wrapped handle itself.
 */
package com.ibm.team.apt.web.ui.internal.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;

public class MappableUIItemHandle<T extends IUIItemHandle<? extends IUIItem>> extends DojoObject implements IMappable {

	private final T fUItemHandle;
	
	public MappableUIItemHandle(T uiItem) {
		fUItemHandle = uiItem;
	}
	
	@Override
	public String getIdentifier() {
		return fUItemHandle.getItemId();
	}

	public T getUIItem() {
		return fUItemHandle;
	}

}
