package com.ibm.team.scm.common.internal.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * The id of one state of an item: its item type, item UUID and state UUID. A deleted state has the
 * state UUID {@link #STATE_DELETED}. Two StateIds are equal when they name the same state of the
 * same item.
 *
 * @param <T> the kind of item named
 */
public class StateId<T extends IItem> {

	/**
	 * The state UUID of the state an item has once it is deleted.
	 */
	public static final UUID STATE_DELETED = UUID.valueOf("_AAAAAAAAAAAAAAAAAAAAAQ"); //$NON-NLS-1$

	private final ItemId<T> itemId;

	private final UUID stateUUID;

	public StateId(IItemType itemType, UUID itemUUID, UUID stateUUID) {
		this(new ItemId<T>(itemType, itemUUID), stateUUID);
	}

	/**
	 * @param handle a handle that names a state
	 */
	public StateId(IItemHandle handle) {
		this(handle.getItemType(), handle.getItemId(), handle.getStateId());
	}

	/**
	 * @param handle a handle to the item
	 * @param stateUUID the state of the item to name
	 */
	public StateId(IItemHandle handle, UUID stateUUID) {
		this(handle.getItemType(), handle.getItemId(), stateUUID);
	}

	/**
	 * @param itemId the item
	 * @param stateUUID the state of the item to name
	 */
	public StateId(ItemId<T> itemId, UUID stateUUID) {
		if (stateUUID == null) {
			throw new IllegalArgumentException("null state UUID"); //$NON-NLS-1$
		}
		this.itemId = itemId;
		this.stateUUID = stateUUID;
	}

	/**
	 * @return the id of the state the handle names
	 */
	public static <T extends IItem> StateId<T> forItem(IItemHandle handle) {
		return new StateId<T>(handle);
	}

	/**
	 * @return the same id, seen as the id of a state of an item of a supertype
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IItem> StateId<T> upcast(StateId<? extends T> id) {
		return (StateId<T>) id;
	}

	/**
	 * @return the deleted state of the item
	 */
	public static <T extends IItem> StateId<T> getDeletedState(IItemType itemType, UUID itemUUID) {
		return new StateId<T>(itemType, itemUUID, STATE_DELETED);
	}

	/**
	 * @return the deleted state of the item
	 */
	public static <T extends IItem> StateId<T> getDeletedState(ItemId<T> itemId) {
		return new StateId<T>(itemId, STATE_DELETED);
	}

	/**
	 * @return the deleted state of the item the handle names
	 */
	public static <T extends IItem> StateId<T> getDeletedState(IItemHandle handle) {
		return new StateId<T>(handle, STATE_DELETED);
	}

	public IItemType getItemType() {
		return itemId.getItemType();
	}

	public UUID getItemUUID() {
		return itemId.getItemUUID();
	}

	public UUID getStateUUID() {
		return stateUUID;
	}

	/**
	 * @return the id of the item, apart from its state
	 */
	public ItemId<T> getItemId() {
		return itemId;
	}

	/**
	 * @return whether this is the state of a deleted item
	 */
	public boolean isDeleted() {
		return STATE_DELETED.equals(stateUUID);
	}

	/**
	 * @return a new handle to this state of the item
	 */
	public IItemHandle toHandle() {
		return itemId.getItemType().createItemHandle(itemId.getItemUUID(), stateUUID);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		StateId<?> other = (StateId<?>) obj;
		return stateUUID.equals(other.stateUUID) && itemId.equals(other.itemId);
	}

	@Override
	public int hashCode() {
		return itemId.hashCode() * 31 + stateUUID.hashCode();
	}

	@Override
	public String toString() {
		return itemId + "@" + stateUUID.getUuidValue(); //$NON-NLS-1$
	}
}
