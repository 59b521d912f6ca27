package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.AbstractObservableSet;
import org.eclipse.core.runtime.Assert;

/**
 * A utility class to make it easy to write implementations of ISetWithListeners, in which
 * the elements are computed on demand.
 * <p>
 * When implementing subclasses, one should override the following main methods:
 * <li>{@link #computeElements()}</li>
 * <li>
 * 	{@link #allocate()} and {@link #deallocate()} (if you need to do expensive initialization
 * when the first listener is added)
 * </li>
 *
 * @param <E> the element type
 */
public abstract class AbstractSetWithListeners<E> extends AbstractObservableSet implements ISetWithListeners<E> {
	/**
	 * True between allocate() and the matching deallocate(); overrides of those two methods must
	 * call super so this flag stays accurate.
	 */
	private boolean allocated = false;

	public AbstractSetWithListeners() {
		super(Realm.getDefault());
		// Fails at once if the default realm is not current, so the set is always created on its
		// realm's thread.
		checkRealm();
	}
	
	/**
	 * Constructs an observable set with the given realm.
	 * 
	 * @param realm the realm
	 */
	public AbstractSetWithListeners(Realm realm) {
		super(realm);
		Assert.isNotNull(realm);
	}
	
	protected abstract Collection<E> computeElements ();

	/**
	 * To be called by subclasses to indicate that the given collection has been
	 * removed from the set. Fires a <code>SetDiff</code> to registered listeners.
	 * This method should be called from the Realm 
	 * @param removed the collection that has been removed from the set.
	 */
	final protected void fireCollectionRemoved(Collection<E> removed) {
		// Listeners are given a Set; any other collection is copied, so duplicates collapse to one
		// entry.
		Set<E> set;
		if (removed instanceof Set)
			set = (Set<E>)removed;
		else 
			set = new HashSet<E>(removed);
		
		fireSetChange(Diffs.createSetDiff(Collections.<E>emptySet(), set));
	}

	/**
	 * Sends an event describing the new elements added to the set
	 * @param added a collection containing the elements that were just added to the set
	 */
	final protected void fireCollectionAdded(Collection<E> added) {
		Set<E> set;
		if (added instanceof Set)
			set = (Set<E>)added;
		else 
			set = new HashSet<E>(added);
		
		fireSetChange(Diffs.createSetDiff(set, Collections.<E>emptySet()));
	}
	
	/**
	 * This method sends a SetDiff to registered listeners.
	 * 
	 * @param diff
	 *            the set diff to fire
	 */
	final protected void fireDiff(SetDiff<E> diff) {
		checkRealm();
		fireSetChange(Diffs.createSetDiff(diff.getAdditions(), diff.getRemovals()));
	}
	
	/**
	 * Helper method to notify listeners when a single element is removed.
	 * @param removed the element that was removed
	 */
	final protected void fireRemoved (E removed) {
		fireSetChange(Diffs.createSetDiff(Collections.<E>emptySet(), Collections.singleton(removed)));
	}
	
	/**
	 * Helper method to notify listeners when a single element is added.
	 * @param added the element that was added
	 */
	final protected void fireAdded (E added) {
		fireSetChange(Diffs.createSetDiff(Collections.singleton(added), Collections.<E>emptySet()));
	}
	

	public final void addListener (ISetListener<E> listener) {
		super.addSetChangeListener(listener);
	}

	public void removeListener (ISetListener<E> listener) {
		super.removeSetChangeListener(listener);
	}

	
	final protected void checkThread() {
		checkRealm();
	}
	
	@Override
	protected void firstListenerAdded() {
		// Skips allocate() if it has already run, so resources are never set up twice.
		if (!isAllocated()) {
			// only do the following if it hasn't already been done before
			super.firstListenerAdded();
			allocate();
		}
	}
	
	@Override
	protected void lastListenerRemoved() {
		// Releases only when no listener remains and allocation happened, so each deallocate()
		// pairs with exactly one allocate().
		final boolean hasListeners = hasListeners();
		if (!hasListeners && isAllocated()) {
			deallocate();
			super.lastListenerRemoved();
		}
	}
	
	protected void deallocate() {
		this.allocated = false;
	}

	protected void allocate() {
		this.allocated = true;
	}
	
	protected final boolean isAllocated() {
		checkRealm();
		return allocated;
	}
	
	@Override
	public void setStale(boolean newStale) {
		checkRealm();
		// Only a real change is applied; going from stale to fresh also fires a stale event so
		// listeners learn the contents are current.
		if (isStale() != newStale) {
			super.setStale(newStale);
			if (!newStale) {
				fireStale();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners#toCollection()
	 */
	final public Collection<E> toCollection() {
		checkRealm();
		return computeElements();
	}

	/**
	 * Recomputed on every call, not cached; a Set result is used as is, and any other collection
	 * is copied into a HashSet.
	 */
	protected Set getWrappedSet () {
		checkRealm();
		final Collection<E> c = computeElements();
		if (c instanceof Set)
			return (Set) c;
		else
			return new HashSet<E> (c);
	}

	public Object getElementType() {
		// No element type is declared for this set.
		return null; // can't say
	}
}
