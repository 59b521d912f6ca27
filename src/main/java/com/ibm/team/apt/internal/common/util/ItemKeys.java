package com.ibm.team.apt.internal.common.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * The keys by which the item collections compare their elements: an item handle by its item id,
 * anything else by itself.
 */
final class ItemKeys {

	private ItemKeys() {
	}

	/**
	 * The key of an item id, kept apart from the elements so that a {@link UUID} element does not
	 * meet an item of that id.
	 */
	private static final class ItemIdKey {
		private final UUID fItemId;

		ItemIdKey(UUID itemId) {
			fItemId = itemId;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ItemIdKey && ((ItemIdKey) obj).fItemId.equals(fItemId);
		}

		@Override
		public int hashCode() {
			return fItemId.hashCode();
		}
	}

	static Object key(Object element) {
		if (element instanceof IItemHandle) {
			UUID itemId = ((IItemHandle) element).getItemId();
			if (itemId != null) {
				return new ItemIdKey(itemId);
			}
		}
		return element;
	}

	static boolean matches(Object a, Object b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return key(a).equals(key(b));
	}

	static CMode mode(CMode mode) {
		return mode != null ? mode : CMode.CURRENT_HANDLEONLY;
	}
}
