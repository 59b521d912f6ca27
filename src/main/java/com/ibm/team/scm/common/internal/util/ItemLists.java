package com.ibm.team.scm.common.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;

/**
 * Converts collections between item handles, items, ItemIds, StateIds and SiloedItemIds, keeping
 * their order.
 */
public final class ItemLists {

	private ItemLists() {
	}

	/**
	 * @return the ids of the items the handles name
	 */
	public static <T extends IItem> List<ItemId<T>> handlesToIds(Collection<?> handles) {
		List<ItemId<T>> result = new ArrayList<ItemId<T>>(handles.size());
		for (Object next : handles) {
			result.add(new ItemId<T>((IItemHandle) next));
		}
		return result;
	}

	/**
	 * @return the ids of the items
	 */
	public static <T extends IItem> List<ItemId<T>> itemsToIds(Collection<?> items) {
		return handlesToIds(items);
	}

	/**
	 * @return new handles to the items the ids name, naming no state
	 */
	@SuppressWarnings("unchecked")
	public static <H extends IItemHandle> List<H> idsToHandles(Collection<?> ids) {
		List<H> result = new ArrayList<H>(ids.size());
		for (Object next : ids) {
			result.add((H) ((ItemId<?>) next).toHandle());
		}
		return result;
	}

	/**
	 * @return the ids of the states the handles name
	 */
	public static <T extends IItem> List<StateId<T>> handlesToStates(Collection<?> handles) {
		List<StateId<T>> result = new ArrayList<StateId<T>>(handles.size());
		for (Object next : handles) {
			result.add(new StateId<T>((IItemHandle) next));
		}
		return result;
	}

	/**
	 * @return the ids of the states of the items
	 */
	public static <T extends IItem> List<StateId<T>> itemsToStates(Collection<?> items) {
		return handlesToStates(items);
	}

	/**
	 * @return new handles to the states
	 */
	public static List<IItemHandle> statesToHandles(Collection<?> states) {
		List<IItemHandle> result = new ArrayList<IItemHandle>(states.size());
		for (Object next : states) {
			result.add(((StateId<?>) next).toHandle());
		}
		return result;
	}

	/**
	 * @return the ids of the items the states belong to
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IItem> List<ItemId<T>> statesToIds(Collection<?> states) {
		List<ItemId<T>> result = new ArrayList<ItemId<T>>(states.size());
		for (Object next : states) {
			result.add(((StateId<T>) next).getItemId());
		}
		return result;
	}

	/**
	 * Puts each item into the map under its id, replacing what was there.
	 */
	public static <T extends IItem> void updateIdMap(Map<ItemId<T>, T> map, Collection<? extends T> items) {
		for (T next : items) {
			map.put(new ItemId<T>(next), next);
		}
	}

	/**
	 * @return a map with the same keys, whose values are the ids of the items the handles name
	 */
	public static <K, T extends IItem> Map<K, ItemId<T>> mapOfHandlesToMapOfIds(Map<K, ? extends IItemHandle> handles) {
		Map<K, ItemId<T>> result = new HashMap<K, ItemId<T>>(handles.size() * 2);
		for (Map.Entry<K, ? extends IItemHandle> next : handles.entrySet()) {
			result.put(next.getKey(), new ItemId<T>(next.getValue()));
		}
		return result;
	}

	/**
	 * @return the ids of the versionables in the component
	 */
	public static <T extends IVersionable> List<SiloedItemId<T>> makeSiloed(Collection<ItemId<T>> ids, ItemId<IComponent> component) {
		List<SiloedItemId<T>> result = new ArrayList<SiloedItemId<T>>(ids.size());
		for (ItemId<T> next : ids) {
			result.add(SiloedItemId.create(next, component));
		}
		return result;
	}

	/**
	 * @return the plain ids of those of the versionables that are in the component
	 */
	public static <T extends IVersionable> List<ItemId<T>> unSilo(Collection<SiloedItemId<T>> ids, ItemId<IComponent> component) {
		List<ItemId<T>> result = new ArrayList<ItemId<T>>(ids.size());
		for (SiloedItemId<T> next : ids) {
			if (next.getComponentUUID().equals(component.getItemUUID())) {
				result.add(next.getItemId());
			}
		}
		return result;
	}
}
