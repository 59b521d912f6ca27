/*
 * Exposes an AbstractSetWithListeners as an Eclipse data binding observable set. Listeners go onto
 * the wrapped set only while this set has listeners of its own, from firstListenerAdded until
 * lastListenerRemoved or dispose. Wrapped diffs and stale changes become set change events and
 * stale flags, and element reads copy the wrapped contents.
 */
package com.ibm.team.repository.rcp.ui.internal.tree;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IStaleListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.set.AbstractObservableSet;

public class SetWithListenersToObservableSet extends AbstractObservableSet implements IRefreshable {
	private ISetWithListeners setWithListeners;
	
	/**
	 * Translates each wrapped diff into a data binding set diff, passing additions first. Events
	 * that arrive while getRealm returns null are dropped.
	 */
	private ISetListener wrappedListener = new ISetListener() {
		public void changed(SetDiff diff) {
			if (getRealm() != null) {
				setStale(setWithListeners.isStale());
				fireSetChange(Diffs.createSetDiff(diff.getAdditions(), diff.getRemovals()));
			}
		}
	};
	
	private IStaleListener staleListener = new IStaleListener() {
		public void setStale(Object staleObject, boolean isStale) {
			if (getRealm() != null) {
				// Staleness is captured before the update so that a stale-to-fresh transition can
				// be detected.
				boolean wasStale = isStale();
				SetWithListenersToObservableSet.this.setStale(setWithListeners.isStale());
				if (wasStale && !isStale) {
					// An empty diff on becoming fresh prompts observers to read the contents
					// again. For example, wasStale true and isStale false fires it, while a
					// fresh-to-stale change fires nothing.
					fireSetChange(Diffs.createSetDiff(Collections.EMPTY_SET, Collections.EMPTY_SET));
				}
			}
		}
	};

	public SetWithListenersToObservableSet(AbstractSetWithListeners set) {
		super();
		this.setWithListeners = set;
		// Initial staleness is copied here because no stale listener is attached until the first
		// listener arrives.
		setStale(setWithListeners.isStale());
	}
	
	public ISetWithListeners getWrapped() {
		return setWithListeners;
	}

	public void refresh() {
		if (setWithListeners instanceof IRefreshable) {
			IRefreshable r = (IRefreshable) setWithListeners;
			r.refresh();
		}
	}

	public boolean canRefresh() {
		if (setWithListeners instanceof IRefreshable) {
			IRefreshable r = (IRefreshable) setWithListeners;
			return r.canRefresh();
		}
		return false;
	}

	@Override
	protected void firstListenerAdded() {
		setWithListeners.addListener(wrappedListener);
		setWithListeners.addStaleListener(staleListener);
		super.firstListenerAdded();
	}

	@Override
	protected void lastListenerRemoved() {
		setWithListeners.removeListener(wrappedListener);
		setWithListeners.removeStaleListener(staleListener);
		super.lastListenerRemoved();
	}

	protected Set getWrappedSet() {
		// Each call copies into a new HashSet, so the result is a snapshot that does not follow
		// later changes.
		HashSet result = new HashSet();
		result.addAll(setWithListeners.toCollection());
		return result;
	}

	public Object getElementType() {
		return Object.class;
	}
	
	@Override
	public void dispose() {
		// Wrapped listeners are attached only while listeners exist, so they are removed here only
		// in that case.
		if (hasListeners()) {
			setWithListeners.removeListener(wrappedListener);
			setWithListeners.removeStaleListener(staleListener);
		}
		super.dispose();
	}
}
