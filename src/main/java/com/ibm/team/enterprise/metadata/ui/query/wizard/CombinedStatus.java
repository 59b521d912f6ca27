/*
 * Keeps a list of status observables, each counted once, and computes the most severe of their
 * current statuses. calculate reads both the list and each value, so the ComputedValue recomputes
 * whenever a status changes or an observable is added or removed.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import java.util.List;

import org.eclipse.core.databinding.observable.list.ObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.ComputedValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A {@link ComputedValue} of an {@link IStatus}. It uses {@link IStatus#getSeverity()} to pick the most severe of a
 * collection of {@link IStatus} values, each held by an {@link IObservableValue}.
 */
public class CombinedStatus extends ComputedValue {
    public CombinedStatus() {
        super();
        // A WritableList, so adding and removing observables is itself tracked as a change.
        this.observableValues = new WritableList();
    }

    public CombinedStatus(final List<IObservableValue> status) {
        this();
        this.observableValues.addAll(status);
    }

    public boolean containsStatus(final IObservableValue toTest) {
        return observableValues.contains(toTest);
    }

    public void addStatus(final IObservableValue toAdd) {
        // Duplicates are ignored, so each observable counts only once.
        if (!observableValues.contains(toAdd)) observableValues.add(toAdd);
    }

    public void removeStatus(final IObservableValue toRemove) {
        if (observableValues.contains(toRemove)) observableValues.remove(toRemove);
    }

    @Override
    protected Object calculate() {
        // An empty list yields OK.
        IStatus theStatus = Status.OK_STATUS;
        for (final Object next : observableValues) {
            final IObservableValue nextValidator = (IObservableValue) next;
            final IStatus nextStatus = (IStatus) nextValidator.getValue();
            // Strictly greater keeps the first of equally severe statuses. For example, WARNING
            // (2), ERROR (4), ERROR returns the first ERROR.
            if (nextStatus.getSeverity() > theStatus.getSeverity()) {
                theStatus = nextStatus;
            }
        }
        return theStatus;
    }

    private ObservableList observableValues;
}
