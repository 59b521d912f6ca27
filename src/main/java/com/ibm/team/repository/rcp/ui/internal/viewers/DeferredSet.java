package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implementation of deferred set that wraps another set.
 * Deferral can be set at any time.
 * When deferral starts, all current elements of the
 * wrapped sets are latched, and no more elements
 * are added to the set of elements for this set.
 * When deferral stops, a diff is made between the
 * latched values and the current values so that viewers
 * can correctly update themselves with minimal fuss.
 * 
 * @param <T>
 */
public class DeferredSet<T> extends AbstractSetWithListeners<T> implements IRefreshable {
	private ISetWithListeners<T> toWrap;
	private Collection<T> oldContents = null; 
	private boolean isDeferred;
	private boolean deferRequested = false;
	/**
	 * deferRequested is checked again because setDeferred(false) may have cleared it after this
	 * run was scheduled.
	 */
	private Runnable deferRunnable = new Runnable(){
		public void run() {
			if (deferRequested) {
				makeDeferred(true);
			}
		}
	};
	private ISetListener<T> addRemoveListener = new ISetListener<T>() {
		@Override
		public void changed(SetDiff<T> diff) {
			// Deferral is only scheduled here. The diff is still fired now, so this change reaches
			// listeners before the contents are latched.
			if (deferRequested) {
				SWTUtil.runOnce(getRealm(), deferRunnable);
			}
			
			fireDiff(diff);
		}		
	};
	
	private IStaleListener staleListener = new IStaleListener() {
		@Override
		public void setStale(Object staleObject, boolean isStale) {
			DeferredSet.this.setStale(isStale);
		}
	};
	
	public DeferredSet(ISetWithListeners<T> toWrap) {
		this.toWrap = toWrap;
		isDeferred = false;
	}
	
	/**
	 * After this, computeElements returns the copy, and later changes and stale events of the
	 * wrapped set are ignored.
	 */
	protected void startDeferred() {
		oldContents = new ArrayList<T>();
		oldContents.addAll(toWrap.toCollection());
		toWrap.removeListener(addRemoveListener);
		toWrap.removeStaleListener(staleListener);
	}
	
	/**
	 * If deferring is being turned on, it is only requested; it starts after the next
	 * change of the wrapped set has been passed on.
	 * If deferring is being turned off, stop deferring immediately.
	 * 
	 * @param isDeferred
	 */
	public void setDeferred(boolean isDeferred) {
		if (isDeferred) {
			deferRequested = true;
		} else {
			deferRequested = false;
			makeDeferred(false);
		}
	}

	/**
	 * This does nothing if the state is unchanged. While unallocated only the flag changes, and
	 * allocate then decides whether to attach.
	 */
	private void makeDeferred(boolean isDeferred) {
		if (isDeferred != this.isDeferred) {
			this.isDeferred = isDeferred;
			this.deferRequested = false;
	
			if (isAllocated()) {
					if (isDeferred) {
						startDeferred();
					} else {
						stopDeferred();
					}
			}
		}
	}

	/**
	 * Listeners are reattached before the current contents are read, so no change falls between
	 * reading and listening. Latched {a, b} and current {b, c} give a diff that removes a and adds
	 * c. oldContents is cleared before firing so listeners read the live contents. Stale events
	 * missed during deferral are made up by re-reading isStale.
	 */
	private void stopDeferred() {
		toWrap.addListener(addRemoveListener);
		toWrap.addStaleListener(staleListener);
		Collection<T> newContents = toWrap.toCollection();
		
		SetDiff<T> diff = SetDiff.computeDiff(oldContents, newContents);
		oldContents = null;
		fireDiff(diff);
		setStale(toWrap.isStale());
	}

	@Override
	protected Collection<T> computeElements() {
		if (oldContents != null) {
			return oldContents;
		}
		return toWrap.toCollection();
	}
	
	@Override
	protected void allocate() {
		if (! isDeferred) {
			toWrap.addListener(addRemoveListener);
			toWrap.addStaleListener(staleListener);
			setStale(toWrap.isStale());
		}
		
		super.allocate();
	}
	
	@Override
	protected void deallocate() {
		super.deallocate();

		// While deferred no listeners are attached. The copy is dropped and the set is marked
		// stale because its contents are no longer tracked.
		if (oldContents != null) {
			// I have no listener attached, but I can mark myself stale
			oldContents = null;
			setStale(true);
		} else {
			// Take off listeners
			toWrap.removeListener(addRemoveListener);
			toWrap.removeStaleListener(staleListener);

		}
	}

	public boolean isDeferred() {
		return isDeferred;
	}
	
	/**
	 * This is true only if the wrapped set adapts to IRefreshable and that adapter can refresh.
	 */
	public boolean canRefresh() {
		IRefreshable refreshable= (IRefreshable) Adapters.getAdapter(toWrap, IRefreshable.class);
		if (refreshable != null && refreshable.canRefresh()) {
			return true;
		}
		
		return false;
	}
	
    public void refresh() {
		IRefreshable refreshable= (IRefreshable) Adapters.getAdapter(toWrap, IRefreshable.class);
		if (refreshable != null) {
			refreshable.refresh();
		}
    }
}
