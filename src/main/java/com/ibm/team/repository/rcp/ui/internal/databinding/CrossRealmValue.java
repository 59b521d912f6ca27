/*
 * Mirrors an observable value that lives in another realm into this value's realm. A change
 * listener runs in the observed realm, reads the value there and posts it to this realm. There it
 * is cached, and a change event fires only if the value differs. Reads here return the cache,
 * which stays null until the first posted update arrives.
 */
package com.ibm.team.repository.rcp.ui.internal.databinding;

import com.ibm.team.repository.rcp.common.NullUtil;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;

public final class CrossRealmValue extends AbstractObservableValue {
	private IObservableValue toObserve;
	private Object cachedValue = null;
	private boolean isDisposed = false;
	private Realm otherRealm;
	private IChangeListener changeListener = new IChangeListener() {

		@Override
		public void handleChange(ChangeEvent event) {
			updateValue();
		}
	};
	
	public CrossRealmValue(Realm theRealm, IObservableValue toObserve) {
		super(theRealm);
		this.otherRealm = toObserve.getRealm();
		this.toObserve = toObserve;
		// The listener must be attached from the observed value's own realm, so the attachment is
		// posted there unless that realm is already current.
		if (otherRealm.isCurrent()) {
			attachListener();
		} else {
			otherRealm.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					attachListener();
				}
			});
		}
	}

	protected void attachListener() {
		toObserve.addChangeListener(changeListener);
		updateValue();
	}

	protected void updateValue() {
		// The source value may only be read in its own realm. The value read here is captured and
		// carried into this realm by the posted runnable.
		if (!otherRealm.isCurrent()) {
			throw new IllegalStateException("Method invoked from wrong realm");  //$NON-NLS-1$
		}
		final Object newValue = toObserve.getValue();
		getRealm().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Updates posted before dispose but run after it are dropped, so no events fire on
				// a disposed value.
				if (isDisposed) {
					return;
				}
				Object oldValue = cachedValue;
				if (!NullUtil.equals(newValue, oldValue)) {
					cachedValue = newValue;
	        		fireValueChange(Diffs.createValueDiff(oldValue, newValue));
				}
			}
		});
	}

	@Override
	protected Object doGetValue() {
		return cachedValue;
	}
	
	
	@Override
	public Object getValueType() {
		return new Object();
	}

	@Override
	public synchronized void dispose() {
   		isDisposed = true;
		// The listener is removed in the observed realm, the same realm where it was added.
		otherRealm.asyncExec(new Runnable() {
			
			@Override
			public void run() {
		   		toObserve.removeChangeListener(changeListener);
			}
		});
		super.dispose();
	}
}
