package com.ibm.team.reports.rcp.ui.internal.viewers;

import org.eclipse.core.databinding.observable.IObservable;
import org.eclipse.core.databinding.observable.StaleEvent;

/**
 * A listener that confines itself to stale events, passing on the observable that sent the event
 * together with its current stale state.
 * 
 * 
 */
@Deprecated
public abstract class IStaleListener implements org.eclipse.core.databinding.observable.IStaleListener {

	public abstract void setStale(Object source, boolean stale);

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.databinding.observable.IStaleListener#handleStale(org.eclipse.core.databinding.observable.StaleEvent)
	 */
	public void handleStale(StaleEvent staleEvent) {
		IObservable o = staleEvent.getObservable();
		// The stale flag is read from the observable at delivery time rather than taken from the
		// event, so subscribers get its current state.
		setStale(o, o.isStale());
	}
}
