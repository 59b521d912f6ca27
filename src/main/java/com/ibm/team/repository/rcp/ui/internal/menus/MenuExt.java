package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The most typical implementation of {@link IMenuExt}
 * 
 * Clients may instantiate this class
 * 
 * 
 */
public final class MenuExt implements IMenuExt {

	/**
	 * Position in this list is the display order used by the comparator.
	 */
	private ArrayList entryList = new ArrayList();
	/**
	 * Entry to index in entryList. Null until the first lookup, and reset whenever an insert or
	 * remove may shift positions.
	 */
	private HashMap cachedIndices = null;
		
	private class EntriesSet extends AbstractSetWithListeners {
		
		protected Collection computeElements() {
			return entryList;
		}

		public void doFireAdded(Object added) {
			fireAdded(added);
		}
		
		public void doFireRemoved(Object removed) {
			fireRemoved(removed);
		}
		
		public void doFireRemoveAll(Collection removed) {
			fireCollectionRemoved(removed);
		}
	}
	
	/**
	 * Orders by list position. For [A, B, C], compare(C, A) is 2 - 0 = 2, so C sorts after A. An
	 * entry not in the list gets -1 and sorts first.
	 */
	private Comparator order = new Comparator() {
		public int compare(Object o1, Object o2) {
			int i1 = getIndex(o1);
			int i2 = getIndex(o2);
			
			return i1 - i2;
		}		
	};
	
	private EntriesSet entries = new EntriesSet();

	/**
	 * Removes all children from the menu and notifies listeners
	 */
	public void clear() {
		// Listeners receive the former list, which is no longer changed once a new list replaces
		// it.
		ArrayList oldEntryList = entryList;
		entryList = new ArrayList();
		cachedIndices = null;
		entries.doFireRemoveAll(oldEntryList);
	}
	
	/**
	 * Adds the given action to the menu
	 * 
	 * @param toAdd the action to add
	 */
	public void add(IActionExt toAdd) {
		// Appending shifts no existing index, so the cache stays valid.
		entryList.add(toAdd);
		entries.doFireAdded(toAdd);
	}

	/**
	 * Adds the given action to the menu at an arbitrary location
	 * 
	 * @param position the element that the new action will be inserted directly after. Can be null
	 * to indicate that the first position should be used.
	 * @param toAdd the action to insert
	 * @throws IllegalArgumentException if the given position is not in the set
	 */
	public void insertAfter(IActionExt position, IActionExt toAdd) {
		// Null inserts at the front. Otherwise the new action goes right after position: if
		// position is at 2, it lands at 3 and later entries move up.
		int idx = (position == null) ? 0 : entryList.indexOf(position);
		if (idx == -1) {
			throw new IllegalArgumentException("Unknown position");
		}
		if (position != null) {
			idx++;
		}
		entryList.add(idx, toAdd);
		entries.doFireAdded(toAdd);
		
		cachedIndices = null;
	}
		
	/**
	 * Removes the given action from the menu. Attempting to remove an action
	 * that wasn't in the list will have no effect.
	 * 
	 * @param toRemove the action to remove
	 */
	public void remove(IActionExt toRemove) {
		entryList.remove(toRemove);
		// The removal event fires even when the action was not in the list.
		entries.doFireRemoved(toRemove);
		
		cachedIndices = null;
	}

	public ISetWithListeners getEntries() {
		return entries;
	}

	protected int getIndex(Object o1) {
		if (cachedIndices != null) {
			Integer idx = (Integer) cachedIndices.get(o1);
			if (idx != null) {
				return idx.intValue();
			}
		}
		int idx = entryList.indexOf(o1);
		// Only found entries are cached; a missing one is searched for again on every call.
		if (idx != -1) {
			if (cachedIndices == null) {
				cachedIndices = new HashMap();
			}
			cachedIndices.put(o1, new Integer(idx));
		}
		return idx;
	}

	public Comparator getOrder() {
		return order;
	}
}
