/*
 * Builds conflict item nodes for one component by merging a conflict report's conflicts,
 * incidental changes and auto-merge changes, grouping them by item id and pairing each group with
 * that item's conflict from the update report. A generic reconcile routine merges a freshly built
 * collection into an existing one in place, keyed by a mapper taken from an UpdateItem, and can
 * record what was added and removed on that UpdateItem. The remaining helpers read conflict items
 * and pending folders from a sync context, filter handles by item id and classify logical changes.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ConflictItemNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingWorkspaceNode;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ComponentConflictUtil {
	/**
	 * The component comes from the parent's model, and every node created here gets that same
	 * parent.
	 */
	public static Collection<IConflictItem> createConflictItems(IUpdateReport updateReport, ILogicalConflictReport conflictReport, OutgoingWorkspaceNode parent) { 
		Collection<IConflictItem> result = new ArrayList<IConflictItem>();
		
		IComponentHandle component = parent.getModel().getComponent();
		
		Collection<ILogicalChange> logicalConflicts = new ArrayList<ILogicalChange>();
		
		Collection<ILogicalConflict> conflicts = conflictReport.getConflictsForComponent(component);
		Collection<ILogicalChange> incidentalChanges = conflictReport.getIncidentalChangesForComponent(component);
		Collection<ILogicalChange> autoMergeChanges = conflictReport.getAutoMergeChangesForComponent(component);
		// A change held by more than one of the three collections is added once per collection, so
		// it later yields one node per occurrence.
		logicalConflicts.addAll(conflicts);
		logicalConflicts.addAll(incidentalChanges);
		logicalConflicts.addAll(autoMergeChanges);
		
		Collection<IItemConflictReport> itemConflictReports = updateReport.getConflictsForComponent(component);
		
		Map<UUID, Collection<ILogicalChange>> itemId2LogicalChange = new HashMap<UUID, Collection<ILogicalChange>>();
		for (ILogicalChange logicalChange : logicalConflicts) {
			UUID key = logicalChange.item().getItemId();
			Collection<ILogicalChange> value = itemId2LogicalChange.get(key);
			if (value == null) {
				// The singleton list is immutable, so on the second change for an id it is copied
				// into an ArrayList before adding; the third and later changes go straight into
				// that ArrayList.
				value = Collections.singletonList(logicalChange);
			} else {
				if (value.size() == 1) {
					value = new ArrayList<ILogicalChange>(value);
				}
				value.add(logicalChange);
			}
			itemId2LogicalChange.put(key, value);
		}

		Map<UUID, IItemConflictReport> itemId2ItemConflictReport = new HashMap<UUID, IItemConflictReport>();
		for (IItemConflictReport itemConflictReport : itemConflictReports) {
			// Each item id may appear only once among the update report's conflicts; a repeat
			// throws IllegalStateException.
			Object value = itemId2ItemConflictReport.put(itemConflictReport.item().getItemId(), itemConflictReport);
			if (value != null) {
				throw new IllegalStateException();
			}
		}
		
		for (Map.Entry<UUID, Collection<ILogicalChange>> entry : itemId2LogicalChange.entrySet()) {
			UUID key = entry.getKey();
			// This is null when the update report has no conflict for an item that has logical
			// changes, and the node is then built with null.
			IItemConflictReport itemConflictReport = itemId2ItemConflictReport.get(key);

			for (ILogicalChange logicalChange : itemId2LogicalChange.get(key)) {
				// 1: conflict, 2: incidental change, 3: auto-merge change
				int type;
				// The type comes from the first collection that contains the change, so a change
				// present in both the conflicts and the incidental changes is typed 1.
				if (conflicts.contains(logicalChange)) {
					type = 1;
				} else if(incidentalChanges.contains(logicalChange)) {
					type = 2;
				} else if(autoMergeChanges.contains(logicalChange)) {
					type = 3;
				} else {
					throw new IllegalStateException();
				}
				result.add(new ConflictItemNode(parent, itemConflictReport, type, logicalChange));
			}
		}
		
		return result;
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void update(Collection<IConflictItem> oldConflicts, Collection<? extends IConflictItem> newConflicts) {
		// The default UpdateItem keys by identity, so old and new nodes match through equals and
		// hashCode, and a matched old node is refreshed from its new twin.
		update(oldConflicts, newConflicts, new UpdateItem<IConflictItem>() {
			@Override
			public void updateSameItem(IConflictItem object, IConflictItem other) {
				((ConflictItemNode) object).update((ConflictItemNode) other);
			}
		});
	}
	
	public static <T, K> void update(Collection<T> oldElements, Collection<? extends T> newElements, UpdateItem<T> updateItem) {
		Function<T, ?> keyMapper = updateItem.getKeyMapper();
		// If several new elements share a key, the map keeps the first one.
		Map<?, T> newMap = newElements.stream().collect(Collectors.toMap(keyMapper, Function.identity(), (a, b) -> a));
		List<T> removed = updateItem.track ? new ArrayList<T>() : Collections.<T> emptyList();
		for (Iterator<T> iterator = oldElements.iterator(); iterator.hasNext();) {
			T oldElement = iterator.next();
			Object key = keyMapper.apply(oldElement);
			T newElement = newMap.get(key);
			// Removing the matched key leaves only unmatched new keys in the map; a later old
			// element with the same key then finds nothing and is dropped.
			if (newElement != null) {
				updateItem.updateSameItem(oldElement, newElement);
				newMap.remove(key);
			} else {
				iterator.remove();
				if (updateItem.track) {
					removed.add(oldElement);
				}
			}
		}
		// Filtering newElements keeps their original order, but every new element with an
		// unmatched key passes, so duplicates are all added. Example: old [A,B], new [B,C] by
		// identity gives A removed, B updated, C appended, so the result is [B,C].
		List<T> additions = newElements.stream().filter(e -> newMap.containsKey(keyMapper.apply(e))).collect(Collectors.toList());
		
		oldElements.addAll(additions);
		if (updateItem.track) {
			// The results live on the UpdateItem and are read afterwards through getAdditions and
			// getRemovals; a reused tracking UpdateItem has them overwritten on each call.
			updateItem.additions = additions;
			updateItem.removals = removed;
		}
	}	
	
	public static class UpdateItem<T> {
		private Function<T, ?> keyMapper = Function.identity();
		boolean track = false;
		List<T> additions = Collections.emptyList(); 
		List<T> removals = Collections.emptyList();
		
		public UpdateItem() {
			keyMapper = getKeyMapper();
		}
		
		public UpdateItem(final Function<T, ?> keyMapper) {
			this.keyMapper = keyMapper;
		}
		
		/**
		 * update reads the mapper through this method, so a subclass override takes effect there.
		 */
		public Function<T, ?> getKeyMapper() {
			return keyMapper;
		}
		
		public void setTrack(boolean track) {
			this.track = track;
		}
		
		public void updateSameItem(T object, T other) {};
		
		public final List<T> getAdditions() {
			return additions;
		}
		
		public final List<T> getRemovals() {
			return removals;
		}
	}
	
	public static List getPending(IComponentSyncContext context) {
		List result = new ArrayList();
		// Local folders count as pending only while auto check-in is not armed; the returned raw
		// list mixes them with the conflict items.
		if (!context.getLocalChangeSource().isAutoCheckinArmed()) {
			result.addAll(context.getLocalChangeSource().getFolders());
		}
		result.addAll(context.getOutgoingActivitySource().getConflictItems());
		return result;
	}
	
	/** determine if there are any conflicts which include conflicting or incidental changes */
	public static boolean hasConflictItems(IComponentSyncContext context) {
		return !context.getOutgoingActivitySource().getConflictItems().isEmpty();
	}
	
	/** gets all modmod conflict items */
	public static Collection<IConflictItem> getModModConflictItems(IComponentSyncContext context) {
		Collection<IConflictItem> conflictItems = context.getOutgoingActivitySource().getConflictItems();
		Collection<IConflictItem> modModItems = new ArrayList<IConflictItem>();
		for (IConflictItem conflict : conflictItems) {
			boolean modMod = false;
			// Only items created with type 1 (conflicts) can qualify, and then only if their
			// change is not structural.
			if (conflict.getType() == 1) {
				ILogicalChange change = ((IConflictItem) conflict).getLogicalChange();
				modMod = !isStructuralChange(change); 
			}
			if (modMod) {
				modModItems.add(conflict);
			}
		}
		return modModItems;
	}
	
	public static List<IItemHandle> filter(List<IItemHandle> items, Collection<? extends IItemHandle> itemsToIgnore) {
		// The caller's own list is returned when there is nothing to ignore; otherwise a new list
		// is built by comparing item ids pairwise.
		if (itemsToIgnore.isEmpty()) {
			return items;
		}
		List<IItemHandle> result = new ArrayList<IItemHandle>();
		
		for (IItemHandle item : items) {
			boolean ignore = false;
			for (IItemHandle toIgnore : itemsToIgnore) {
				if (item.sameItemId(toIgnore)) {
					ignore = true;
					break;
				}
			}
			if (!ignore) {
				result.add(item);
			}
		}
		return result;
	}
	
	public static Collection<ILogicalChange> getChanges(Collection<? extends IConflictItem> conflictItems) {
		Collection<ILogicalChange> changes = new ArrayList<ILogicalChange>();
		for (IConflictItem conflictItem : conflictItems) {
			ILogicalChange change = conflictItem.getLogicalChange();
			changes.add(change);
		}
		return changes;
	}
	
	public static boolean isStructuralChange(ILogicalChange change) {
		// Only a change of kind 1, cast to ILogicalConflict, whose conflict type is 9 counts as
		// non-structural; every other change counts as structural.
		if (change.kind() == 1) {
			ILogicalConflict lc = (ILogicalConflict) change;
			if (lc.conflictType() == 9) {
				return false;
			}
		}
		return true;
	}
}
