package com.ibm.team.reports.rcp.ui.internal.viewers;

import com.ibm.team.reports.rcp.ui.internal.utils.SetDiff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An observable but writable set with change semantics similar to ObservableSet.
 * @param <E> 
 */
public class WritableSetWithListeners<E> extends AbstractSetWithListeners<E> {

	private HashSet<E> elements = new HashSet<E>();

	/**
	 * Removes all elements from the set
	 */
	public void clear() {
		// The copy is taken before clearing so the event carries the removed elements; clearing an
		// empty set still fires, with an empty collection.
		Set removed = new HashSet(elements);
		elements.clear();
		fireCollectionRemoved(removed);
	}

	/**
	 * @param toAdd
	 * @return true, if 'toAdd' did not exist, false otherwise
	 */
	public boolean add(Object toAdd) {
		// Fires only when the element was not already present.
		if (elements.add((E) toAdd)) {
			fireAdded((E) toAdd);
			return true;
		}
		return false;
	}

	/**
	 * @param toRemove
	 * @return true, if 'toRemove' existed, false otherwise
	 */
	public boolean remove(Object toRemove) {
		if (elements.remove(toRemove)) {
			fireRemoved((E) toRemove);
			return true;
		}
		return false;
	}

	/**
	 * Sets the new elements for this model
	 * 
	 * @param newContents
	 */
	public void setContents(Collection<E> newContents) {
		// The diff must be computed against the old contents before they are replaced.
		SetDiff diff = SetDiff.computeDiff(elements, newContents);
		elements.clear();
		elements.addAll(newContents);
		fireDiff(diff);
	}

	/**
	 * Add all elements that are in 'toAdd'
	 * 
	 * @param toAdd
	 * @return true, if the number of elements was modified
	 */
	public boolean addAll(Collection toAdd) {
		Collection<E> added = new ArrayList<E>();
		for (Iterator iterator = toAdd.iterator(); iterator.hasNext();) {
			E item = (E) iterator.next();
			// Duplicates within toAdd are recorded once, since a second add returns false.
			if (elements.add(item)) {
				added.add(item);
			}
		}
		// This fires even when nothing was added, with an empty collection.
		fireCollectionAdded(added);
		if (added.size() > 0) {
			return true;
		}
		return false;

	}

	/**
	 * Removes all elements that are in 'toRemove'
	 * 
	 * @param toRemove
	 * @return true, if the number of elements was modified
	 */
	public boolean removeAll(Collection toRemove) {
		Collection<E> removed = new ArrayList<E>();
		for (Iterator iterator = toRemove.iterator(); iterator.hasNext();) {
			E item = (E) iterator.next();
			if (elements.remove(item)) {
				removed.add(item);
			}
		}
		fireCollectionRemoved(removed);
		if (removed.size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected Collection<E> computeElements() {
		// The live backing set is returned, not a copy.
		return elements;
	}

	
}
