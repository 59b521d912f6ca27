package com.ibm.team.scm.common.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;

/**
 * Helpers for configurations: sets and tables of items by item id.
 */
public final class ConfigUtil {

	private ConfigUtil() {
	}

	/**
	 * @return the item ids of the items
	 */
	public static Set<UUID> getItemIds(Collection<? extends IItemHandle> items) {
		Set<UUID> result = new HashSet<UUID>(items.size() * 2);
		for (IItemHandle next : items) {
			result.add(next.getItemId());
		}
		return result;
	}

	/**
	 * @return the items by item id, in the order given
	 * @throws IllegalArgumentException where two of the items have the same item id
	 */
	public static <T extends IItemHandle> Map<UUID, T> tableForItems(Collection<? extends T> items) {
		Map<UUID, T> result = new LinkedHashMap<UUID, T>(items.size() * 2);
		for (T next : items) {
			if (result.put(next.getItemId(), next) != null) {
				throw new IllegalArgumentException("Duplicate item: " + next.getItemId()); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * @return the items by item id, in the order given; of items with the same item id the first
	 *         is kept
	 */
	public static <T extends IItemHandle> Map<UUID, T> tableForItemsTolerateDuplicates(Collection<? extends T> items) {
		Map<UUID, T> result = new LinkedHashMap<UUID, T>(items.size() * 2);
		for (T next : items) {
			if (!result.containsKey(next.getItemId())) {
				result.put(next.getItemId(), next);
			}
		}
		return result;
	}

	/**
	 * @return those of the items, in their order, whose item ids are among those of the others
	 */
	public static <T extends IItemHandle> List<T> retainAll(List<T> items, Collection<? extends IItemHandle> toKeep) {
		Set<UUID> keep = getItemIds(toKeep);
		List<T> result = new ArrayList<T>(items.size());
		for (T next : items) {
			if (keep.contains(next.getItemId())) {
				result.add(next);
			}
		}
		return result;
	}

	/**
	 * @return the changes of the change set by the item id of the versionable each changes
	 */
	public static Map<UUID, IChange> changeSetToMap(IChangeSet changeSet) {
		List<IChange> changes = changeSet.changes();
		Map<UUID, IChange> result = new LinkedHashMap<UUID, IChange>(changes.size() * 2);
		for (IChange next : changes) {
			result.put(next.item().getItemId(), next);
		}
		return result;
	}
}
