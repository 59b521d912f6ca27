/*
 * Reduces a set of observable status values to the single status with the highest severity.
 * ComputedValue recomputes it when the list or any member value read in calculate changes.
 */
package com.ibm.team.repository.rcp.ui.internal.databinding;

import java.util.List;

import org.eclipse.core.databinding.observable.list.ObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CombinedStatus extends ComputedValue {
	private ObservableList observableValues = new WritableList();  
	
	public CombinedStatus() {
		
	}
	
	public CombinedStatus(List<IObservableValue> status) {
		observableValues.addAll(status);
	}
	
	public boolean containsStatus(IObservableValue toTest) {
		return observableValues.contains(toTest);
	}
	
	public void addStatus(IObservableValue toAdd) {
		// Duplicates are ignored, so each observable appears at most once and is removed by a
		// single removeStatus.
		if (!observableValues.contains(toAdd)) {
			observableValues.add(toAdd);
		}
	}
	
	public void removeStatus(IObservableValue toRemove) {
		if (observableValues.contains(toRemove)) {
			observableValues.remove(toRemove);
		}
	}

	protected Object calculate() {
		IStatus theStatus = Status.OK_STATUS;
		
		for (Object next : observableValues) {
			IObservableValue nextValidator = (IObservableValue) next;
			IStatus nextStatus = (IStatus) nextValidator.getValue();
			
			// The strict comparison keeps the earliest of equally severe statuses, and an empty
			// list yields OK_STATUS. Example: INFO followed by ERROR returns the ERROR status.
			if (nextStatus.getSeverity() > theStatus.getSeverity()) {
				theStatus = nextStatus;
			}
		}
		return theStatus;
	}
}
