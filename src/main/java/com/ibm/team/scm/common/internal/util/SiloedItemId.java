package com.ibm.team.scm.common.internal.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;

/**
 * The id of a versionable within one component: the same versionable may stand in several
 * components, and this names it in one of them. Two SiloedItemIds are equal when they name the same
 * item of the same type in the same component.
 *
 * @param <T> the kind of versionable named
 */
public class SiloedItemId<T extends IVersionable> {

	private final ItemId<T> itemId;

	private final ItemId<IComponent> component;

	public SiloedItemId(IItemType itemType, UUID itemUUID, UUID componentUUID) {
		this(new ItemId<T>(itemType, itemUUID), new ItemId<IComponent>(IComponent.ITEM_TYPE, componentUUID));
	}

	private SiloedItemId(ItemId<T> itemId, ItemId<IComponent> component) {
		if (itemId == null || component == null) {
			throw new IllegalArgumentException("null item or component"); //$NON-NLS-1$
		}
		this.itemId = itemId;
		this.component = component;
	}

	public static <T extends IVersionable> SiloedItemId<T> create(ItemId<T> itemId, ItemId<IComponent> component) {
		return new SiloedItemId<T>(itemId, component);
	}

	public static <T extends IVersionable> SiloedItemId<T> create(ItemId<T> itemId, IComponentHandle component) {
		return new SiloedItemId<T>(itemId, new ItemId<IComponent>(component));
	}

	public static <T extends IVersionable> SiloedItemId<T> create(IItemHandle versionable, ItemId<IComponent> component) {
		return new SiloedItemId<T>(new ItemId<T>(versionable), component);
	}

	public static <T extends IVersionable> SiloedItemId<T> create(IItemHandle versionable, IComponentHandle component) {
		return new SiloedItemId<T>(new ItemId<T>(versionable), new ItemId<IComponent>(component));
	}

	public static <T extends IVersionable> SiloedItemId<T> create(IItemType itemType, UUID itemUUID, UUID componentUUID) {
		return new SiloedItemId<T>(itemType, itemUUID, componentUUID);
	}

	/**
	 * @return the id that stands for no item of the given type in no component
	 */
	public static <T extends IVersionable> SiloedItemId<T> getNullItem(IItemType itemType) {
		return new SiloedItemId<T>(ItemId.<T> getNullItem(itemType), ItemId.<IComponent> getNullItem(IComponent.ITEM_TYPE));
	}

	/**
	 * @return the same id, seen as the id of a versionable of a supertype
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IVersionable> SiloedItemId<T> upcast(SiloedItemId<? extends T> id) {
		return (SiloedItemId<T>) id;
	}

	/**
	 * @return the id of the versionable, apart from its component
	 */
	public ItemId<T> getItemId() {
		return itemId;
	}

	public IItemType getItemType() {
		return itemId.getItemType();
	}

	public UUID getItemUUID() {
		return itemId.getItemUUID();
	}

	/**
	 * @return the id of the component
	 */
	public ItemId<IComponent> getComponent() {
		return component;
	}

	public UUID getComponentUUID() {
		return component.getItemUUID();
	}

	/**
	 * @return a new handle to the component
	 */
	public IComponentHandle getComponentHandle() {
		return (IComponentHandle) component.toHandle();
	}

	/**
	 * @return a new handle to the versionable, naming no state
	 */
	public IItemHandle toHandle() {
		return itemId.toHandle();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		SiloedItemId<?> other = (SiloedItemId<?>) obj;
		return itemId.equals(other.itemId) && component.getItemUUID().equals(other.component.getItemUUID());
	}

	@Override
	public int hashCode() {
		return itemId.hashCode() * 31 + component.getItemUUID().hashCode();
	}

	@Override
	public String toString() {
		return itemId + " in " + component.getItemUUID().getUuidValue(); //$NON-NLS-1$
	}
}
