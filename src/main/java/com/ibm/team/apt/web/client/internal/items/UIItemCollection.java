/*
 * Wraps a collection DTO and exposes its item strings as typed item handles built by
 * UIItemHandle.fromHandle.
 */
package com.ibm.team.apt.web.client.internal.items;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemCollection;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.web.client.internal.dto.UIItemCollectionDTO;

public class UIItemCollection<V extends IUIItem> extends UIItem<UIItemCollectionDTO> implements IUIItemCollection<V> {

	public UIItemCollection(final UIItemCollectionDTO source) {
		super(source);
	}

	@Override
	public IUIItemHandle<V>[] getItems() {
		// A missing items array yields an empty array, not null.
		if (fSource.items == null) {
			return JSArrays.<IUIItemHandle<V>> create();
		}

		final int len = fSource.items.length;
		// The array is presized to len and filled backwards by index, so handle i matches
		// fSource.items[i] and the order is kept.
		final JSArray<IUIItemHandle<V>> result = new JSArray<IUIItemHandle<V>>(len);

		for (int i = len - 1; i >= 0; i--) {
			result.set(i, UIItemHandle.<V> fromHandle(fSource.items[i]));
		}

		return result.toArray();
	}

}
