/*
 * Holds the set's contents in a local HashSet that computeElements returns. setContents,
 * addElements and removeElements check the realm, change that cache and fire only the difference
 * that really happened. The async variants pass the same calls to SWTUtil.greedyExec with this
 * set's realm.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;

public class CachingSet<T> extends AbstractSetWithListeners<T> {

	private Set<T> cachedResult= new HashSet<T>();

	public CachingSet() {
		super();
	}

	public CachingSet(Realm targetRealm) {
		super(targetRealm);
	}

	@Override
	protected final Collection<T> computeElements() {
		return cachedResult;
	}

	protected final void setContents(Collection<T> result) {
		checkThread();
	
		// The diff has to be taken before the cache is cleared, because afterwards the old
		// contents and so the removals are gone.
		SetDiff diff= SetDiff.computeDiff(cachedResult, result);
		cachedResult.clear();
		cachedResult.addAll(result);
		fireDiff(diff);
	}
	
	protected final void addElements(Collection<T> toAdd) {
		checkThread();
		
		if (toAdd.isEmpty()) {
			return;
		}
		List<T> added= new ArrayList<T>(toAdd.size());
		for (T o : toAdd) {
			// Set.add returns false for elements already cached, so duplicates are dropped: adding
			// {a, b} to a cache holding {a} fires an addition of b only.
			if (cachedResult.add(o)) {
				added.add(o);
			}
		}
		if( ! added.isEmpty() )
			fireCollectionAdded(added);
	}

	protected final void removeElements(Collection<T> toRemove) {
		checkThread();
		
		if (toRemove.isEmpty()) {
			return;
		}
		List<T> removed= new ArrayList<T>(toRemove.size());
		for (T o : toRemove) {
			if (cachedResult.remove(o)) {
				removed.add(o);
			}
		}
		if (!removed.isEmpty())
			fireCollectionRemoved(removed);
	}

	/**
	 * Unlike the other async methods there is no empty check, since an empty collection must still
	 * reach setContents, where it clears the cache.
	 */
	protected final void asyncSetContents(final Collection<T> result) {
		SWTUtil.greedyExec(getRealm(), new Runnable() {
			public void run() {
				setContents(result);				
			}
		});
	}

	protected final void asyncAddElements(final Collection<T> toAdd) {
		if (toAdd.isEmpty()) {
			return;
		}
		SWTUtil.greedyExec(getRealm(), new Runnable() {
			public void run() {
				addElements(toAdd);
			}
		});
	}

	protected final void asyncRemoveElements(final Collection<T> toRemove) {
		if (toRemove.isEmpty()) {
			return;
		}
		SWTUtil.greedyExec(getRealm(), new Runnable() {
			public void run() {
				removeElements(toRemove);
			}
		});
	}
}
