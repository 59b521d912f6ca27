/*
 * Shows a wrapped set, except that when the wrapped set holds exactly one element it shows that
 * element's children from the tree provider instead. Changes in the wrapped set call
 * updateDelegation, which queues a retarget of the delegating set on the current display. Diffs
 * from the delegating set are re-fired as this set's own. Listeners are attached only between
 * allocate and deallocate.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.Collection;

import org.eclipse.swt.widgets.Display;

/**
 * Wraps the given model with an action that causes it to automatically filter an item that is
 * the sole member of the set, substituting the children of that item. In other words,
 * this decorator attempts to optimize out the root node of a tree if only one root is present.
 * 
 */
public class OptionalTreeLevel extends AbstractSetWithListeners implements IRefreshable {
	private ISetWithListeners toWrap;
	/**
	 * Number of queued retargets that have not run yet. While it is above zero, updateStale and
	 * updateDelegation do nothing and the set stays stale.
	 */
	private int updateScheduled = 0;
	/**
	 * The sole element whose children are shown, or null when the wrapped set is empty or has
	 * several elements.
	 */
	private Object currentNode;
	private DelegatingSetWithListeners delegatingSet = new DelegatingSetWithListeners();
	private ISetListener delegateListener = new ISetListener() {
		public void changed(SetDiff diff) {
			fireDiff(diff);
		}
	};
	private ITreeProvider treeProvider;
	
	private ISetListener wrappedListener = new ISetListener() {
		public void changed(SetDiff diff) {
			updateDelegation();
		}
	};
	
	private IStaleListener staleListener = new IStaleListener() {
		public void setStale(Object staleObject, boolean isStale) {
			updateStale();
		}
	};
	
	public OptionalTreeLevel(ISetWithListeners toWrap, ITreeProvider treeProvider) {
		this.toWrap = toWrap;
		this.treeProvider = treeProvider;
		// Starts on the empty set and stale, so nothing shows until allocate runs the first
		// delegation.
		delegatingSet.setTarget(EmptySetWithListeners.getInstance());
		setStale(true);
	}
	
	protected void updateStale() {
		if (updateScheduled == 0) {
			if (isAllocated()) {
				// Stale if either the shown target or the wrapped set is stale.
				setStale(delegatingSet.isStale() || toWrap.isStale());
			} else {
				setStale(true);
			}
		}
	}

	protected void updateDelegation() {
		if (updateScheduled > 0) {
			return;
		}
		final Collection wrappedContents = toWrap.toCollection();
		Object newNode = null;
		// newNode stays null for zero or several elements. For example, two roots means the
		// wrapped set itself is shown.
		if (wrappedContents.size() == 1) {
			newNode = wrappedContents.iterator().next();
		}
		// Identity comparison, so an equal but distinct object counts as a change and causes a
		// retarget.
		if (newNode != null && newNode == currentNode) {
			// Same node as before
			updateStale();
			return;
		}
		
		// Queue up an update
		updateScheduled++;
		setStale(true);
		SWTUtil.greedyExec(Display.getCurrent(), new Runnable() {
			public void run() {
				// Re-reads the wrapped contents here because they may have changed between
				// scheduling and running.
				Collection wrappedContents = toWrap.toCollection();
				Object newNode = null;
				if (wrappedContents.size() == 1) {
					newNode = wrappedContents.iterator().next();
				}
				if (newNode != null && newNode == currentNode) {
					// Actually this IS the current node, don't do anything
					updateScheduled--;
					updateStale();
					return;
				}
				
				// Update and recompute
				currentNode = newNode;
				// An empty wrapped set shows the empty set, several elements show the wrapped set,
				// and one element shows that element's children.
				if (wrappedContents.isEmpty()) {
					delegatingSet.setTarget(EmptySetWithListeners.getInstance());
				} else if (newNode == null) {
					delegatingSet.setTarget(toWrap);
				} else {
					delegatingSet.setTarget(treeProvider.getChildren(newNode));
				}
				
				// Decremented before updateStale so staleness is recomputed against the new target
				// rather than skipped.
				updateScheduled--;
				updateStale();
			}
		});
	}

	protected void allocate() {
		// Listeners are hooked up before the first updateDelegation so no change after it is
		// missed.
		toWrap.addListener(wrappedListener);
		delegatingSet.addListener(delegateListener);
		delegatingSet.addStaleListener(staleListener);
		toWrap.addStaleListener(staleListener);
		super.allocate();
		
		updateDelegation();
	}

	protected void deallocate() {
		toWrap.removeListener(wrappedListener);
		delegatingSet.removeListener(delegateListener);
		delegatingSet.removeStaleListener(staleListener);
		toWrap.removeStaleListener(staleListener);
		super.deallocate();
		// Once detached, nothing keeps the contents current, so the set reports stale.
		setStale(true);
	}

	protected Collection computeElements() {
		return delegatingSet.toCollection();
	}

	public boolean canRefresh() {
		// True if either the wrapped set or the current target adapts to a refreshable that can
		// refresh.
		IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(toWrap, IRefreshable.class);
		if (refreshable != null && refreshable.canRefresh()) {
			return true;
		} else {
			refreshable = (IRefreshable) Adapters.getAdapter(delegatingSet.getTarget(), IRefreshable.class);
			if (refreshable != null && refreshable.canRefresh()) {
				return true;
			}
		}
		return false;
	}

	public void refresh() {
		IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(toWrap, IRefreshable.class);
		if (refreshable != null) {
			refreshable.refresh();
		}
		refreshable = (IRefreshable) Adapters.getAdapter(delegatingSet.getTarget(), IRefreshable.class);
		if (refreshable != null) {
			refreshable.refresh();
		}
	}
}
