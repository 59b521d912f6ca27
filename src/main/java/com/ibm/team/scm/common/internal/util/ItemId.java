package com.ibm.team.scm.common.internal.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * The id of an item, apart from any state of it: its item type and item UUID. Two ItemIds are equal
 * when they name the same item of the same type, so they serve as keys where handles (which also
 * carry a state) do not.
 *
 * @param <T> the kind of item named
 */
public class ItemId<T extends IItem> {

	private static final UUID NULL_ITEM_UUID = UUID.valueOf("_AAAAAAAAAAAAAAAAAAAAAA"); //$NON-NLS-1$

	private final IItemType itemType;

	private final UUID itemUUID;

	public ItemId(IItemType itemType, UUID itemUUID) {
		if (itemUUID == null) {
			throw new IllegalArgumentException("null item UUID"); //$NON-NLS-1$
		}
		this.itemType = itemType;
		this.itemUUID = itemUUID;
	}

	/**
	 * @param handle a handle to the item; its state, if any, is left out
	 */
	public ItemId(IItemHandle handle) {
		this(handle.getItemType(), handle.getItemId());
	}

	/**
	 * @return the id of the item the handle names
	 */
	public static <T extends IItem> ItemId<T> forItem(IItemHandle handle) {
		return new ItemId<T>(handle);
	}

	/**
	 * @return the id of the item the handle names, or null for a null handle
	 */
	public static <T extends IItem> ItemId<T> create(IItemHandle handle) {
		return handle == null ? null : new ItemId<T>(handle);
	}

	/**
	 * @return the same id, seen as the id of an item of a supertype
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IItem> ItemId<T> upcast(ItemId<? extends T> id) {
		return (ItemId<T>) id;
	}

	/**
	 * @return the UUID that the null item of every type has
	 */
	public static UUID getNullItemUUID() {
		return NULL_ITEM_UUID;
	}

	/**
	 * @return the item type to name the null item with where no type is known: auditable items
	 */
	public static IItemType getNullItemType() {
		return IItemType.IRegistry.INSTANCE.getItemType("Auditable", "com.ibm.team.repository"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the id that stands for no item of the given type
	 */
	public static <T extends IItem> ItemId<T> getNullItem(IItemType itemType) {
		return new ItemId<T>(itemType, NULL_ITEM_UUID);
	}

	public IItemType getItemType() {
		return itemType;
	}

	public UUID getItemUUID() {
		return itemUUID;
	}

	/**
	 * @return whether this id stands for no item
	 */
	public boolean isNull() {
		return NULL_ITEM_UUID.equals(itemUUID);
	}

	/**
	 * @return a new handle to the item, naming no state
	 */
	public IItemHandle toHandle() {
		return itemType.createItemHandle(itemUUID, null);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		ItemId<?> other = (ItemId<?>) obj;
		return itemUUID.equals(other.itemUUID) && sameType(itemType, other.itemType);
	}

	private static boolean sameType(IItemType a, IItemType b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.getName().equals(b.getName()) && a.getNamespaceURI().equals(b.getNamespaceURI());
	}

	@Override
	public int hashCode() {
		return itemUUID.hashCode();
	}

	@Override
	public String toString() {
		return (itemType == null ? "?" : itemType.getName()) + ":" + itemUUID.getUuidValue(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
