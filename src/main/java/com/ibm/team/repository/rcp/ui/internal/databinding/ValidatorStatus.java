/*
 * Validates the current value of an observable against a list of validators and exposes the most
 * severe resulting status. ComputedValue recomputes it when the observed value or the validator
 * list changes.
 */
package com.ibm.team.repository.rcp.ui.internal.databinding;

import org.eclipse.core.databinding.observable.list.ObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ValidatorStatus extends ComputedValue {
	private ObservableList validators = new WritableList();
	private IObservableValue toObserve;	
	
	public ValidatorStatus(IObservableValue toObserve) {
		this.toObserve = toObserve;
	}

	public ValidatorStatus(IObservableValue toObserve, IValidator validator) {
		this.toObserve = toObserve;
		validators.add(validator);
	}

	public void addValidator(IValidator toAdd) {
		validators.add(toAdd);
	}
	
	public void removeValidator(IValidator toRemove) {
		validators.remove(toRemove);
	}

	protected Object calculate() {
		IStatus theStatus = Status.OK_STATUS;
		Object value = toObserve.getValue();
		
		for (Object next : validators) {
			IValidator nextValidator = (IValidator) next;
			IStatus nextStatus = nextValidator.validate(value);
			
			// Only a strictly higher severity replaces the current status, so among equal
			// severities the first validator's status wins. With no validators the result is
			// OK_STATUS. Example: WARNING then ERROR yields ERROR.
			if (nextStatus.getSeverity() > theStatus.getSeverity()) {
				theStatus = nextStatus;
			}
		}
		return theStatus;
	}
}
