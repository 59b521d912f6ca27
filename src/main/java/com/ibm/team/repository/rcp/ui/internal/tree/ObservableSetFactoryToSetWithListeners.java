/*
 * Presents an IObservableSet, built by the subclass through createSet, as an
 * AbstractSetWithListeners. The inner set exists only between allocate and deallocate. While it
 * exists, its change and stale events are forwarded as this set's diffs and stale state, and
 * refresh requests pass through to it.
 */
package com.ibm.team.repository.rcp.ui.internal.tree;

import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.databinding.observable.IStaleListener;
import org.eclipse.core.databinding.observable.StaleEvent;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;
import org.eclipse.core.databinding.observable.set.SetDiff;

public abstract class ObservableSetFactoryToSetWithListeners<T> extends AbstractSetWithListeners<T> implements IRefreshable {
	/**
	 * One listener object handles both kinds of event, so the same instance is registered twice in
	 * allocate.
	 */
	private class PrivateInterface implements ISetChangeListener, IStaleListener {
		public void handleSetChange(SetChangeEvent event) {
			event.getObservableSet();

			SetDiff diff = event.diff;
			// The data binding diff is rebuilt as the common collection SetDiff, passing removals
			// first and additions second, and fired to this set's listeners.
			fireDiff(com.ibm.team.repository.rcp.common.collection.SetDiff.create(diff.getRemovals(), diff.getAdditions()));

			 // Stale state is read again from the inner set after every change, so this set
			 // follows it even when no stale event accompanies the change.
			 setStale(wrapped.isStale());
		}

		public void handleStale(StaleEvent event) {
			setStale(wrapped.isStale());
		}
	}

	private PrivateInterface privateInterface = new PrivateInterface();
	
	private IObservableSet wrapped;
	
	public boolean canRefresh() {
		if (wrapped != null) {
			if (wrapped instanceof IRefreshable) {
				if (((IRefreshable) wrapped).canRefresh()) {
					return true;
				}
			}
		}
		return false;
	}

	public void refresh() {
		if (wrapped instanceof IRefreshable) {
			IRefreshable refreshable = (IRefreshable) wrapped;
			refreshable.refresh();
		}
	}

	protected abstract IObservableSet createSet();

	public ObservableSetFactoryToSetWithListeners() {
		super();
		 // Starts stale because no inner set exists until allocate runs.
		 setStale(true);
	}

	@Override
	protected Collection computeElements() {
		if (wrapped != null) {
			// Returns the live inner set rather than a copy.
			return wrapped;
		} else {
			return Collections.EMPTY_SET;
		}
	}

	@Override
	protected void allocate() {
		wrapped = createSet();
		wrapped.addSetChangeListener(privateInterface);
		wrapped.addStaleListener(privateInterface);
		// Copies the inner set's current staleness, because the listeners added above only see
		// events fired after this point.
		setStale(wrapped.isStale());
		super.allocate();
	}

	@Override
	protected void deallocate() {
		// Clearing the field after dispose makes computeElements fall back to the empty set.
		// Deallocate relies on allocate having run first, since wrapped is dereferenced here.
		wrapped.dispose();
		wrapped = null;
		super.deallocate();
	}
}
