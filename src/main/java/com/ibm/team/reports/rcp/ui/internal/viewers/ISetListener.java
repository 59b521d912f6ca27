package com.ibm.team.reports.rcp.ui.internal.viewers;

import com.ibm.team.reports.rcp.ui.internal.utils.SetDiff;

import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;

/**
 * A listener that is notified when elements are added to or removed from an IObservableSet.
 * <p>
 * Does not attempt to include value state.
 * 
 *
 *
 * @param <T>
 */
@Deprecated
public abstract class ISetListener<T> implements ISetChangeListener {

	/**
	 * Invoked when one or more elements are added and/or removed
	 * 
	 * @param diff
	 */
	public abstract void changed(SetDiff<T> diff);

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.databinding.observable.set.ISetChangeListener#handleSetChange(org.eclipse.core.databinding.observable.set.SetChangeEvent)
	 */
	public void handleSetChange(SetChangeEvent event) {
		// Converts the databinding diff into a SetDiff, passing removals before additions; only
		// membership changes are forwarded, with no per-element value state.
		changed(SetDiff.create(event.diff.getRemovals(), event.diff.getAdditions()));
	}
}
