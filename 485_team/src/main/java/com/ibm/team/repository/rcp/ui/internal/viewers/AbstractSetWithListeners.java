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
 * Observable set whose contents come from computeElements() on every read. allocate()/deallocate()
 * bracket the time during which it has listeners.
 */
public abstract class AbstractSetWithListeners<E> extends AbstractObservableSet implements ISetWithListeners<E> {
	private boolean allocated= false;

	public AbstractSetWithListeners() {
		super(Realm.getDefault());
		// Must be constructed on the default realm's thread, because checkRealm() is asserted
		// right away.
		checkRealm();
	}

	public AbstractSetWithListeners(Realm realm) {
		super(realm);
		Assert.isNotNull(realm);
	}

	/**
	 * This method is called to retrieve all elements in this set. The set must
	 * not be null.
	 * 
	 * @return a collection of the current elements in this set
	 */
	protected abstract Collection<E> computeElements();

	/**
	 * Will notify all listeners that the items in the specified set have been
	 * removed.
	 * 
	 * @param removed
	 *            a collection containing the items that have been removed
	 */
	protected final void fireCollectionRemoved(Collection<E> removed) {
		Set<E> set;
		// A Set is passed on as is, without a copy. Any other collection is copied into a HashSet,
		// which drops duplicates.
		if (removed instanceof Set) {
			set= (Set<E>) removed;
		}else {
			set= new HashSet<E>(removed);
		}
		
		// createSetDiff takes (additions, removals), so the removed items go in the second slot.
		fireSetChange(Diffs.createSetDiff(Collections.emptySet(), set));
	}
	
	/**
	 * Will notify all listeners that the items in the specified set have been
	 * added.
	 * 
	 * @param added
	 *            a collection containing the items that have been added
	 */
	protected final void fireCollectionAdded(Collection<E> added) {
		Set<E> set;
		if (added instanceof Set) {
			set= (Set<E>) added;
		}else {
			set= new HashSet<E>(added);
		}
		
		fireSetChange(Diffs.createSetDiff(set, Collections.emptySet()));
	}
	
	protected final void fireDiff(SetDiff<E> diff){
		checkRealm();
		fireSetChange(Diffs.createSetDiff(diff.getAdditions(), diff.getRemovals()));
	}

	/**
	 * Will notify all listeners that the specified item has been removed.
	 * 
	 * @param removed
	 *            the item that has been removed
	 */
	protected final void fireRemoved(E removed) {
		fireSetChange(Diffs.createSetDiff(Collections.emptySet(), Collections.singleton(removed)));
	}

	/**
	 * Adds the specified listener. This set will now be listening to the
	 * contents of the set.
	 * 
	 * @param listener
	 *            a set change listener
	 */
	public final void addListener(ISetListener<E> listener) {
		super.addSetChangeListener(listener);
	}

	/**
	 * Removes the specified listener. This set will no longer be listening to
	 * the contents of the set.
	 * 
	 * @param listener
	 *            a set change listener
	 */

	public void removeListener(ISetListener<E> listener) {
		super.removeSetChangeListener(listener);
	}

	/**
	 * Will notify all listeners that the specified item has been added.
	 * 
	 * @param added
	 *            the item that have been added to the set
	 */
	protected final void fireAdded(E added) {
		fireSetChange(Diffs.createSetDiff(Collections.singleton(added), Collections.emptySet()));
	}
	
	protected final void checkThread() {
		checkRealm();
	}
	
	@Override
	public synchronized Realm getRealm(){
		return super.getRealm();
	}
	
	@Override
	protected void firstListenerAdded() {
		// The allocated flag keeps allocate() to one call per listener lifetime. Overrides of
		// allocate()/deallocate() must call super, or the flag goes stale.
		if( ! isAllocated() ){
			super.firstListenerAdded();
			allocate();
		}
	}
	
	@Override
	protected void lastListenerRemoved() {
		// deallocate() runs before the superclass hears that the last listener is gone.
		if( ! hasListeners() && isAllocated() ){
			deallocate();
			super.lastListenerRemoved();
		}
	}

	/**
	 * deallocates backend resources. Method is invoked when no more listeners
	 * are available. Subclasses override.
	 */
	protected void deallocate() {
		allocated= false;
	}
	/**
	 * allocates backend resources. Method is invoked when the first listener is
	 * added. Subclasses override.
	 */
	protected void allocate() {
		allocated= true;
	}
	
	protected final boolean isAllocated(){
		checkRealm();
		return allocated;
	}
	
	@Override
	public void setStale(boolean newStale) {
		if (!isDisposed()) {
			checkRealm();
			// Only real transitions act. Clearing staleness additionally fires a stale event so
			// listeners learn of it; a disposed set ignores the call.
			if (isStale() != newStale) {
				super.setStale(newStale);
				if (!newStale) {
					fireStale();
				}
			}
		}
	}

	@Override
	public final Collection<E> toCollection() {
		checkRealm();
		// Returns whatever computeElements() yields, which is not necessarily a copy.
		return computeElements();
	}
	
	/**
	 * Method is needed by implementation of
	 * {@link AbstractObservableSet#size()} and by
	 * {@link AbstractObservableSet#toArray()}.
	 * 
	 * @return the current elements as a set
	 */
	@SuppressWarnings("unchecked")
	protected Set getWrappedSet() {
		checkRealm();
		// Recomputed on every call, so size() and toArray() each pay the cost of
		// computeElements().
		Collection<E> c = computeElements();
		if( c instanceof Set)
			return (Set) c;
		return new HashSet<E>(c);
	}

	public Object getElementType() {
		// null marks the set as untyped.
		return null;
	}
}
