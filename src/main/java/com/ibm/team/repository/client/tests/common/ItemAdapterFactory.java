/*
 * Adapts repository items to ItemAdapter, a small wrapper that exposes the wrapped item's handle,
 * through the Eclipse IAdapterFactory contract.
 */
package com.ibm.team.repository.client.tests.common;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IAdapterFactory;

public class ItemAdapterFactory implements IAdapterFactory {

	public static class ItemAdapter {
		private final IItem item;

		public ItemAdapter(IItem item) {
			this.item = item;
		}
		
		public IItemHandle getHandle() {
			return item.getItemHandle();
		}
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Only ItemAdapter is served; the cast expects the adaptable object to be an IItem and
		// throws ClassCastException otherwise.
		if (adapterType.equals(ItemAdapter.class)) {
			return new ItemAdapter((IItem)adaptableObject);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Class[] getAdapterList() {
		return new Class[]{ItemAdapter.class};
	}

}
