package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.Messages;

import java.util.Collection;
import java.util.Collections;

/**
 * If the given set is going to be populated, displays a single "pending"
 * item, otherwise displays nothing.  That is, if there are no results, but
 * some results might be forthcoming (as indicated by the underlying set's
 * Stale parameter), then display an entry indicating that things are pending.
 * This can be useful in providing a more interactive interface.
 * 
 */
public class PendingNodeSet extends AbstractSetWithListeners {
	public static final Object PENDING_NODE = new String(Messages.PendingNodeSet_0);
	private ISetWithListeners toWrap;
	private ISetListener addRemoveListener = new ISetListener() {
		public void changed(SetDiff diff) {
			fireDiff(diff.add(updatePending()));
		}
	};
	
	private IStaleListener staleListener = new IStaleListener() {
		public void setStale(Object staleObject, boolean isStale) {
			updateStale();
			fireDiff(updatePending());
		}
	};
	
	private boolean pending = false;
	
	public PendingNodeSet(ISetWithListeners toWrap) {
		this.toWrap = toWrap;
		setStale(toWrap.isStale());
	}
	
	public ISetWithListeners getWrapped() {
		return toWrap;
	}
	
	protected void updateStale() {
		if (isStale() != toWrap.isStale()) {
			setStale(toWrap.isStale());
		}
	}

	protected SetDiff updatePending() {
		boolean newPending = toWrap.isStale() && toWrap.toCollection().isEmpty();
		if (newPending != pending) {
			pending = newPending;
			if (pending) {
				return SetDiff.createSingletonAddition(PENDING_NODE);
			} else {
				return SetDiff.createSingletonRemoval(PENDING_NODE);
			}
		}
		return SetDiff.emptyDiff();
	}

	protected void allocate() {
		toWrap.addListener(addRemoveListener);
		toWrap.addStaleListener(staleListener);
		super.allocate();
	}

	protected void deallocate() {
		super.deallocate();
		toWrap.removeListener(addRemoveListener);
		toWrap.removeStaleListener(staleListener);
	}
	
	protected Collection computeElements() {
		Collection wrappedResult = toWrap.toCollection();
		pending = toWrap.isStale() && toWrap.toCollection().isEmpty();
		if (pending) {
			return Collections.singleton(PENDING_NODE);
		} else {
			return wrappedResult;
		}
	}
}
