/*
 * Builds and maintains the conflict nodes shown under a component's outgoing workspace node.
 * createConflictItems joins the logical changes of an ILogicalConflictReport with the item
 * conflict reports of an IUpdateReport by item id and creates one ConflictItemNode per logical
 * change. update and updateSorted merge a freshly built collection into an existing one through
 * UpdateItem callbacks, so matching old objects survive and only take on new state. The remaining
 * helpers read pending items and conflict items from a component sync context, filter by item id,
 * and tell modify-modify conflicts apart from structural changes.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ConflictItemNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingWorkspaceNode;
import com.ibm.team.repository.common.IItemHandle;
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

public class ComponentConflictUtil {

	/**
	 * sameItem decides which elements of two builds are the same item; updateSameItem copies state
	 * from the second argument into the first, which is kept.
	 */
	public interface UpdateItem {
		boolean sameItem(Object object, Object other);
		void updateSameItem(Object object, Object other);
	}
	
	/**
	 * Creates conflict items for the specified parent node.
	 */
	public static Collection createConflictItems(IUpdateReport updateReport, ILogicalConflictReport conflictReport, OutgoingWorkspaceNode parent) {
		List result = new ArrayList();
		IComponentHandle component = parent.getModel().getComponent();
		Collection<ILogicalChange> logicalConflicts = new ArrayList<ILogicalChange>();
		Collection<ILogicalChange> conflicts = conflictReport.getConflictsForComponent(component);
		Collection<ILogicalChange> incidentalChanges = conflictReport.getIncidentalChangesForComponent(component);
		Collection<ILogicalChange> autoMergeChanges = conflictReport.getAutoMergeChangesForComponent(component);
		logicalConflicts.addAll(conflicts);
		logicalConflicts.addAll(incidentalChanges);
		logicalConflicts.addAll(autoMergeChanges);
		Collection itemConflictReports = updateReport.getConflictsForComponent(component);
		// Item id maps to its changes: the first change is stored as an immutable singleton, and a
		// second copies it into an ArrayList. A third change for the same item finds size 2 and
		// throws, so at most two changes per item are accepted.
		Map<Object, List<ILogicalChange>> itemId2LogicalChange = new HashMap<Object, List<ILogicalChange>>();
		for (Iterator iLogicalConflicts = logicalConflicts.iterator(); iLogicalConflicts.hasNext();) {
			ILogicalChange logicalChange = (ILogicalChange) iLogicalConflicts.next();
			Object key = logicalChange.item().getItemId();
			List value = itemId2LogicalChange.get(key);
			if (value == null) {
				value = Collections.singletonList(logicalChange);
			} else {
				if (value.size() != 1) {
					throw new IllegalStateException();
				}
				List<Object> oldSingletonElement = (List<Object>) value;
				value = new ArrayList<Object>(oldSingletonElement);
				value.add(logicalChange);
			}
			itemId2LogicalChange.put(key, value);
		}
		/*
		 * we only want one item conflict report per item
		 */
		Map<Object, IItemConflictReport> itemId2ItemConflictReport = new HashMap<Object, IItemConflictReport>();
		// A second item conflict report for the same item id throws IllegalStateException.
		for (Iterator iItemId2ItemConflictReport = itemConflictReports.iterator(); iItemId2ItemConflictReport.hasNext();) {
			IItemConflictReport itemConflictReport = (IItemConflictReport) iItemId2ItemConflictReport.next();
			IItemConflictReport oldElement = itemId2ItemConflictReport.put(itemConflictReport.item().getItemId(), itemConflictReport);
			if (oldElement != null) {
				throw new IllegalStateException();
			}
		}

		/*
		 * create conflict items where we have changes
		 */
		for (Iterator iItems = itemId2LogicalChange.keySet().iterator(); iItems.hasNext();) {
			Object key = iItems.next();
			// This is null when the update report has no entry for the item, and the node is then
			// built with null.
			IItemConflictReport itemConflictReport = itemId2ItemConflictReport.get(key);
			for (Iterator iLogicalChanges = itemId2LogicalChange.get(key).iterator(); iLogicalChanges.hasNext();) {
				ILogicalChange logicalChange = (ILogicalChange) iLogicalChanges.next();
				int type;
				// Membership is checked in this order, so a change present in both conflicts and
				// incidental changes is typed 1.
				if (conflicts.contains(logicalChange)) {
					type= 1; /* conflict */
				} else if (incidentalChanges.contains(logicalChange)) {
					type = 2; /* incidental */
				} else if (autoMergeChanges.contains(logicalChange)) {
					type = 3; /* auto merge */
				} else {
					throw new IllegalStateException();
				}
				result.add(new ConflictItemNode(parent, itemConflictReport, type, logicalChange));
			}
		}
		
		return result;
	}

	/**
	 * Both collections must hold ConflictItemNode objects, otherwise the casts in the callbacks
	 * throw.
	 */
	public static void update(Collection oldConflicts, Collection newConflicts) {
		update(oldConflicts, newConflicts, new UpdateItem() {
			public boolean sameItem(Object object, Object other) {
				ConflictItemNode c1 = (ConflictItemNode) object;
				ConflictItemNode c2 = (ConflictItemNode) other;
				return ConflictItemNode.sameItem(c1, c2);
			}
			public void updateSameItem(Object object, Object other) {
				ConflictItemNode c1 = (ConflictItemNode) object;
				ConflictItemNode c2 = (ConflictItemNode) other;
				c1.update(c2);
			}
		});
	}

	/**
	 * Updates the old elements that still exist in the new list and puts them in place of
	 * their matching new elements, keeping the order of the new list.
	 */
	public static void updateSorted(List oldElements, List newElements, UpdateItem updateItem) {
		/*
		 * determine which old elements still exist (i.e. match), updating them in the process
		 */
		for (Iterator iOldElements = oldElements.iterator(); iOldElements.hasNext();) {
			Object oldElement = (Object) iOldElements.next();
			boolean found= false;
			// index counts the new elements passed before the first match, so set replaces exactly
			// that slot. Unmatched old elements are dropped and unmatched new ones stay. Example:
			// old [A,B], new [B',C] gives new [B,C], with B updated from B'; oldElements itself is
			// not modified.
			int index= 0;
			for (Iterator iNewElements = newElements.iterator(); iNewElements.hasNext();) {
				Object newElement = (Object) iNewElements.next();
				if (updateItem.sameItem(oldElement, newElement)) {
					/* found it */
					found = true;
					updateItem.updateSameItem(oldElement, newElement);
					break;
				}
				index++;
			}
			if (found) {
				/*
				 * put old element instead of new one into the new model
				 */
				newElements.set(index, oldElement);
			}
		}
	}

	/**
	 * Mutates oldElements in place: matches are updated, unmatched old elements removed, and
	 * unmatched new elements appended at the end. Example: old [A,B], new [B',C] gives [B,C] with
	 * B updated from B'. Each pass compares every pair.
	 */
	public static void update(Collection oldElements, Collection newElements, UpdateItem updateItem) {
		/*
		 * determine which old elements still exist (i.e. match), updating them in the process
		 */
		List removed= new ArrayList();
		for (Iterator iOldElements = oldElements.iterator(); iOldElements.hasNext();) {
			Object oldElement = (Object) iOldElements.next();
			boolean found= false;
			for (Iterator iNewElements = newElements.iterator(); iNewElements.hasNext();) {
				Object newElement = (Object) iNewElements.next();
				if (updateItem.sameItem(oldElement, newElement)) {
					/* found it */
					found = true;
					updateItem.updateSameItem(oldElement, newElement);
					break;
				}
			}
			if (!found) {
				/* didn't find it */
				removed.add(oldElement);
			}
		}
		
		/*
		 * remove no-more-used-elements from old model
		 */
		oldElements.removeAll(removed);
		
		/*
		 * determine which new elements we haven't already in the model
		 */
		List added= new ArrayList();
		for (Iterator iNewElements = newElements.iterator(); iNewElements.hasNext();) {
			Object newElement = (Object) iNewElements.next();
			boolean found= false;
			for (Iterator iOldElements = oldElements.iterator(); iOldElements.hasNext();) {
				Object oldElement = (Object) iOldElements.next();
				if (updateItem.sameItem(oldElement, newElement)) {
					found = true;
					break;
				}

			}
			if (!found) {
				/* we haven't got it yet */
				added.add(newElement);
			}
		}
		
		/*
		 * add new elements
		 */
		oldElements.addAll(added);
	}

	/**
	 * Local folders count as pending only while auto-checkin is not armed; conflict items are
	 * always appended after them.
	 */
	public static List getPending(IComponentSyncContext context) {
		List result = new ArrayList();
		if (!context.getLocalChangeSource().isAutoCheckinArmed()) {
			result.addAll(context.getLocalChangeSource().getFolders());
		}
		result.addAll(context.getOutgoingActivitySource().getConflictItems());
		return result;
	}

	public static boolean hasConflictItems(
			IComponentSyncContext context) {
		return !context.getOutgoingActivitySource().getConflictItems().isEmpty();
	}

	public static Collection<IConflictItem> getModModConflictItems(IComponentSyncContext context) {
		Collection<IConflictItem> conflictItems = context.getOutgoingActivitySource().getConflictItems();
		Collection<IConflictItem> modModItems= new ArrayList<IConflictItem>();
		for (IConflictItem conflict : conflictItems) {
			boolean modMod= false;
			// Types 2 and 3 never qualify; a type 1 conflict counts only if its change is not
			// structural.
			if (conflict.getType() == 1) {
				/* conflict */
				ILogicalChange change= conflict.getLogicalChange();
				modMod= !isStructuralChange(change);
			}
			if (modMod) {
				modModItems.add(conflict);
			}
		}
		return modModItems;
	}

	/**
	 * Returns the items whose item ids are not among the items to ignore.
	 */
	public static List filter(List items, Collection itemsToIgnore) {
		// An empty ignore collection returns the same list instance; otherwise a new list is
		// built, and items are matched by sameItemId rather than equals.
		if (itemsToIgnore.isEmpty()) {
			return items;
		}
		List result= new ArrayList();
		for (Iterator iItems = items.iterator(); iItems.hasNext();) {
			IItemHandle item = (IItemHandle) iItems.next();
			boolean ignore = false;
			for (Iterator iItemsToIgnore = itemsToIgnore.iterator(); iItemsToIgnore.hasNext();) {
				IItemHandle toIgnore = (IItemHandle) iItemsToIgnore.next();
				if (item.sameItemId(toIgnore)) {
					ignore= true;
					break;
				}
			}
			if (!ignore) {
				result.add(item);
			}
		}
		return result;
	}
	
	public static Collection<ILogicalChange> getChanges(ILogicalConflictReport conflictReport, Collection<IConflictItem> conflictItems) {
		
		Collection<ILogicalChange> changes = new ArrayList<ILogicalChange>();
		
		// One change per conflict item, in iteration order, with duplicates kept.
		for (IConflictItem conflictItem : conflictItems) {
			
			ILogicalChange change = conflictItem.getLogicalChange();
			changes.add(change);
		}	

		return changes;
	}

	/**
	 * Keeps only the changes that isStructuralChange accepts, adding them to the given collection.
	 */
	private static void addStructuralChanges(Collection changesForComponent, Collection<ILogicalChange> changes) {
		for (Iterator iLogicalChanges = changesForComponent.iterator(); iLogicalChanges.hasNext();) {
			ILogicalChange change = (ILogicalChange) iLogicalChanges.next();
			if (isStructuralChange(change)) {
				changes.add(change);
			}
		}
	}

	public static boolean isStructuralChange(ILogicalChange change) {
		/* a conflict of the modify-modify type is not structural */
		if (change.kind() == 1) {
			ILogicalConflict lc = (ILogicalConflict) change;
			if (lc.conflictType() == 9) {
				return false;
			}
		}
		/* default to structural */
		return true;
	}
}
