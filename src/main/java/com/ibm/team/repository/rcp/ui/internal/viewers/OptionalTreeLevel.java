package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import java.util.Collection;

import org.eclipse.swt.widgets.Display;

/**
 * A wrapper set that will strip off the top layer of a tree if it has a
 * single root node.  If the input set is empty, this set is empty.  If the
 * input set contains 2+ nodes, the input set is simply forwarded.
 * However, if the input set contains a single root node (A), this set will
 * forward the children of node A instead.
 */
public class OptionalTreeLevel extends AbstractSetWithListeners implements IRefreshable {

	/**
	 * Counts the number of update operations that have been scheduled.  This is only
	 * protectd by single-threaded access from the UI.
	 */
	private int updateScheduled = 0;

	/** The set that we are wrapping/filtering */
	private ISetWithListeners toWrap;
	/** The node in toWrap that we are currently forwarding.  May be null if we are forwarding all nodes */
	private Object currentNode;
	/** Forwarding set */
	private DelegatingSetWithListeners delegatingSet = new DelegatingSetWithListeners();
	/** Used to hook listeners to delegatingSet */
	private ISetListener delegateListener = new ISetListener() {

		public void changed(SetDiff diff) {
			fireDiff(diff);
		}
	};
	private ITreeProvider treeProvider;
	/** Used to hook listeners to toWrap */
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
		// Starts with an empty target and stays stale until allocate triggers the first
		// delegation.
		delegatingSet.setTarget(EmptySetWithListeners.createInstance());
		setStale(true);
	}

	protected void updateStale() {
		// While an update is pending, the stale flag set below is kept; the runnable clears it
		// after it decrements the counter.
		if (updateScheduled == 0) {
			if (isAllocated()) {
				setStale(delegatingSet.isStale() || toWrap.isStale());
			} else {
				setStale(true);
			}
		}
	}

	/**
	 * Update our delegation strategy to account for changes to toWrap
	 */
	protected void updateDelegation() {
		// Only one delegation update is queued at a time. The runnable reads toWrap again when it
		// runs, so it uses the contents current at that time.
		if (updateScheduled > 0) {
			return;
		}
		final Collection wrappedContents = toWrap.toCollection();
		Object newNode = null;
		if (wrappedContents.size() == 1) {
			newNode = wrappedContents.iterator().next();
		}

		if (newNode != null) {
			// This is an identity check: the same single root keeps the current target, and only
			// the staleness is recomputed.
			if (newNode == currentNode) {
				updateStale();
				return;
			}
		}

		updateScheduled++;

		setStale(true);
		SWTUtil.greedyExec(Display.getCurrent(), new Runnable() {
			public void run() {
				Collection wrappedContents = toWrap.toCollection();
				Object newNode = null;
				if (wrappedContents.size() == 1) {
					newNode = wrappedContents.iterator().next();
				}

				// The check is repeated because toWrap may have changed between scheduling and
				// running.
				if (newNode != null) {
					if (newNode == currentNode) {
						updateScheduled--;
						updateStale();
						return;
					}
				}
				currentNode = newNode;
				// With no nodes the target is empty, with two or more nodes it is toWrap itself,
				// and with one root it is that root's children.
				if (wrappedContents.isEmpty()) {
					delegatingSet.setTarget(EmptySetWithListeners.createInstance());
				} else if (newNode == null) {
					delegatingSet.setTarget(toWrap);
				} else {
					delegatingSet.setTarget(treeProvider.getChildren(newNode));
				}
				updateScheduled--;
				updateStale();
			}
		});
	}

	protected void allocate() {
		toWrap.addListener(wrappedListener);
		delegatingSet.addListener(delegateListener);
		delegatingSet.addStaleListener(staleListener);
		toWrap.addStaleListener(staleListener);

		super.allocate();
		// This runs after super.allocate() so that updateStale() sees isAllocated() and can clear
		// the stale flag.
		updateDelegation();
	}

	protected void deallocate() {
		toWrap.removeListener(wrappedListener);
		delegatingSet.removeListener(delegateListener);
		delegatingSet.removeStaleListener(staleListener);
		toWrap.removeStaleListener(staleListener);
		super.deallocate();
		// Once unhooked, the contents are no longer tracked, so the set reports itself stale.
		setStale(true);
	}

	protected Collection computeElements() {
		return delegatingSet.toCollection();
	}

	public boolean canRefresh() {
		//checks both the wrapped set and the current delegation target
		IRefreshable refreshable = (IRefreshable) Adapters.getAdapter(toWrap, IRefreshable.class);
		if (refreshable != null && refreshable.canRefresh()) {
			return true;
		}
		refreshable = (IRefreshable) Adapters.getAdapter(delegatingSet.getTarget(), IRefreshable.class);
		if (refreshable != null && refreshable.canRefresh()) {
			return true;
		}
		return false;
	}

	public void refresh() {
		//refreshes both the wrapped set and the current delegation target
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
