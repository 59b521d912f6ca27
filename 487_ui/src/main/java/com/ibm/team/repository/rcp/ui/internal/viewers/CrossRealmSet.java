/*
 * Mirrors a set that lives in another realm into this set's own realm. While allocated, it listens
 * to the original set, takes a snapshot of it in the original realm and posts that snapshot to its
 * own realm.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.databinding.observable.Realm;

/**
 * A set contained for a diff originating from a set in a different
 * Realm.
 * 
 *
 */
public class CrossRealmSet extends CachingSet {
	private ISetWithListeners originalSet;
	private Realm originalRealm;

	protected ISetListener setListener = new ISetListener () {
		public void changed(SetDiff diff) {
			updateSet();
		}
	};

	protected IStaleListener staleListener = new IStaleListener () {
		public void setStale(Object staleObject, boolean isStale) {
			updateSet();
		}
	};

	public CrossRealmSet(Realm realm, ISetWithListeners toObserve) {
		super (realm);
		this.originalSet =toObserve;
		this.originalRealm = toObserve.getRealm();
		// Starts stale until the first snapshot arrives.
		setStale(true);
	}
	
	protected void updateSet() {
		if (!originalRealm.isCurrent()) {
			throw new IllegalStateException("Wrong realm");
		}
		// make a copy before it's too late
		final boolean isStale = originalSet.isStale();
		final Collection originalContents = new ArrayList();
		originalContents.addAll(originalSet.toCollection());
		// Staleness is copied only while allocated.
		getRealm().asyncExec(new Runnable () {
			public void run() {
				setContents(originalContents);
				if (getRealm() != null) {
					if (isAllocated()) {
						setStale(isStale);
					}
				}
			}
		});
	}
	
	protected void allocate() {
		super.allocate();
		originalRealm.asyncExec(new Runnable () {
			public void run() {
				originalSet.addStaleListener(staleListener);
				originalSet.addListener(setListener);
				updateSet();
			}
		});
	}
	
	protected void deallocate() {
		super.deallocate();
		originalRealm.asyncExec(new Runnable () {
			public void run() {
				originalSet.removeListener(setListener);
				originalSet.removeStaleListener(staleListener);
			}
		});
		// Marks the mirror stale so that a later allocation reports stale until a new snapshot
		// arrives.
		setStale(true);
	}
}
