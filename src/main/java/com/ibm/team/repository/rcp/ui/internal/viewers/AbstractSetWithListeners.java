/*
 * Keeps an observable set whose contents the subclass computes on demand through computeElements.
 * It reports changes to set listeners as SetDiff objects and reports staleness flips to stale
 * listeners. Each public entry point first checks that it runs in the set's realm. Adding the
 * first set listener calls allocate and removing the last calls deallocate, so subclasses can
 * track changes only while someone listens. Batch listeners are wrapped into set listeners and
 * share their list.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Assert;

public abstract class AbstractSetWithListeners<E> implements ISetWithListeners<E>, Iterable<E> {

	private List<ISetListener<E>> setListeners = new ArrayList<ISetListener<E>>();
	private List<IStaleListener> staleListeners = new ArrayList<IStaleListener>();
	private boolean isStale = false;
	/**
	 * True while at least one set listener is registered; stale listeners are not counted.
	 */
	private boolean allocated = false;
	private Realm realm;
	
	/**
	 * Binds to the caller's default realm, so construction must happen inside it or checkThread
	 * throws.
	 */
	public AbstractSetWithListeners() {
		realm = Realm.getDefault();
		checkThread();
	}

	/**
	 * Unlike the default constructor, this does not check that the caller is in the given realm.
	 */
	public AbstractSetWithListeners(Realm targetRealm) {
		realm = targetRealm;
		Assert.isNotNull(realm);
	}

	public final Object[] toArray() {
		checkThread();
		return computeElements().toArray();
	}

	/**
	 * Called afresh by every toArray, toCollection and iterator call, with no caching here.
	 */
	protected abstract Collection<E> computeElements();
	
	protected final void fireCollectionRemoved(Collection<E> removed) {
		Set<E> set;
		if(removed instanceof Set) {
			set = (Set<E>) removed;
		} else {
			// A non-set collection is copied, so duplicates collapse into one element of the diff.
			set = new HashSet<E>(removed);
		}
		fireDiff(SetDiff.create(set, Collections.<E>emptySet()));
	}

	protected final void fireCollectionAdded(Collection<E> added) {
		Set<E> set;
		if(added instanceof Set) {
			set = (Set<E>) added;
		} else {
			set = new HashSet<E>(added);
		}
		fireDiff(SetDiff.create(Collections.<E>emptySet(), set));		
	}
	
	protected final void fireDiff(SetDiff<E> diff) {
		checkThread();
		// A diff with no additions and no removals notifies nobody.
		if(!diff.isEmpty()) {
			for (ISetListener<E> next : setListeners) {
				next.changed(diff);
			}
		}
	}
	
	protected final void fireRemoved(E removed) {
		fireDiff(SetDiff.create(Collections.singleton(removed), Collections.<E>emptySet()));
	}
	
	protected final void fireAdded(E added) {
		fireDiff(SetDiff.create(Collections.<E>emptySet(), Collections.singleton(added)));
	}

	public final void addListener(ISetListener<E> listener) {
		checkThread();
		// Allocation is switched on before the listener is stored, so allocate runs while this
		// listener is not yet in the list.
		setAllocated(true);
		setListeners.add(listener);
	}
	
	public final void addListener(IBatchAddRemoveListener listener) {
		addListener(new BatchListenerToSetListener(listener));
	}

	public void removeListener(ISetListener<E> listener) {
		checkThread();
		setListeners.remove(listener);
		// For example, with two listeners the first removal keeps the set allocated and the second
		// calls deallocate.
		setAllocated(!setListeners.isEmpty());
	}
	
	public final void removeListener(IBatchAddRemoveListener listener) {
		// A fresh wrapper finds the earlier one because wrappers compare equal when they wrap
		// equal listeners.
		removeListener(new BatchListenerToSetListener(listener));
	}

	public final void addStaleListener(IStaleListener listener) {
		checkThread();
		staleListeners.add(listener);
	}

	protected final void checkThread() {
		if (! realm.isCurrent()) 
			throw new IllegalStateException("This method must be called in the correct realm"); //$NON-NLS-1$
	}

	public final void removeStaleListener(IStaleListener listener) {
		checkThread();
		staleListeners.remove(listener);
	}

	private void setAllocated(boolean b) {
		checkThread();
		// Only a change of state calls a hook, so repeated calls with the same value do nothing.
		if(allocated != b) {
			allocated = b;
			if(allocated) {
				allocate();
			} else {
				deallocate();
			}
		}
	}
	
	/**
	 * Called when the last listener has been removed.
	 */
	protected void deallocate() {
		// Do nothing
	}
	
	/**
	 * Called when the first listener has been added.
	 */
	protected void allocate() {
		// Do nothing
	}
	
	protected final boolean isAllocated() {
		checkThread();
		return allocated;
	}
	
	protected final void setStale(boolean newStale) {
		checkThread();
		if (isStale != newStale) {
			isStale = newStale;
			// The loop runs over a copy, so a listener that adds or removes stale listeners during
			// its callback doesn't disturb the iteration.
			List<IStaleListener> listCopy = new ArrayList<IStaleListener>();
			listCopy.addAll(staleListeners);
			
			for (IStaleListener staleListener : listCopy) {
				staleListener.setStale(this, isStale);
			}	
		}
	}

	/**
	 * Drops every listener, so no one is told of later changes, and deallocates the set if it was
	 * allocated.
	 */
	public void dispose() {
		checkThread();
		setListeners.clear();
		staleListeners.clear();
		// Runs after clearing, so deallocate sees no listeners; a set that was never allocated is
		// not deallocated.
		setAllocated(false);
	}

	public final boolean isStale() {
		checkThread();
		return isStale;
	}

	public final Collection<E> toCollection() {
		checkThread();
		return computeElements();
	}
	
	public Iterator<E> iterator() {
		checkThread();
		return computeElements().iterator();
	}

	/**
	 * Returns the realm for this set
	 * @return the realm for this set
	 */
	public Realm getRealm() {
		return realm;
	}
	
	private static final class BatchListenerToSetListener<T> implements ISetListener<T> {
		private IBatchAddRemoveListener l;

		public BatchListenerToSetListener(IBatchAddRemoveListener l) {
			this.l = l;
		}

		/**
		 * Both methods are called on each change, one of them possibly with an empty array.
		 */
		public void changed(SetDiff<T> diff) {
			l.added(diff.getAdditions().toArray());
			l.removed(diff.getRemovals().toArray());
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((l == null) ? 0 : l.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			BatchListenerToSetListener other = (BatchListenerToSetListener) obj;
			if (l == null) {
				if (other.l != null)
					return false;
			} else if (!l.equals(other.l))
				return false;
			return true;
		}
	}
}
