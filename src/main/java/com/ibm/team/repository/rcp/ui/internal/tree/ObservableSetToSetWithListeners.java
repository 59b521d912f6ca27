package com.ibm.team.repository.rcp.ui.internal.tree;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.databinding.observable.IStaleListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.StaleEvent;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;

/**
 * Shows an observable set as an {@link com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners}:
 * its elements, its changes and its staleness. It follows the observable set while it has
 * listeners of its own.
 */
public class ObservableSetToSetWithListeners<E> extends AbstractSetWithListeners<E> {

	private final IObservableSet wrapped;

	private final ISetChangeListener changeListener = new ISetChangeListener() {
		public void handleSetChange(SetChangeEvent event) {
			setStale(wrapped.isStale());
			fireDiff(SetDiff.create(event.diff.getRemovals(), event.diff.getAdditions()));
		}
	};

	private final IStaleListener staleListener = new IStaleListener() {
		public void handleStale(StaleEvent staleEvent) {
			setStale(wrapped.isStale());
		}
	};

	/**
	 * @param toWrap
	 *            the observable set; this set works in its realm
	 */
	public ObservableSetToSetWithListeners(IObservableSet toWrap) {
		this(toWrap.getRealm(), toWrap);
	}

	/**
	 * @param realm
	 *            the realm this set works in, which is the realm of the observable set
	 * @param toWrap
	 *            the observable set
	 */
	public ObservableSetToSetWithListeners(Realm realm, IObservableSet toWrap) {
		super(realm);
		this.wrapped = toWrap;
	}

	protected Collection<E> computeElements() {
		return new HashSet<E>(wrapped);
	}

	protected void allocate() {
		super.allocate();
		wrapped.addSetChangeListener(changeListener);
		wrapped.addStaleListener(staleListener);
		setStale(wrapped.isStale());
	}

	protected void deallocate() {
		wrapped.removeSetChangeListener(changeListener);
		wrapped.removeStaleListener(staleListener);
		super.deallocate();
	}

	/**
	 * @return the observable set shown by this set
	 */
	public IObservableSet getWrapped() {
		return wrapped;
	}
}
