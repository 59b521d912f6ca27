package com.ibm.team.internal.filesystem.ui.views.flowvis.commands;

import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisModel;

/**
 * Utility class for holding context on an observable update event.
 */
public class UpdateArg {
	/** The observable notifying about change. */
	private FlowVisModel observable;
	/** The id of the property that changed if a property changed. */
	private Object propertyId;
	/** The old value for the property indicated by {@link #propertyId} if a property changed */
	private Object oldValue;
	/** The notification argument or the new value of the property indicated by {@link #propertyId} if a property changed. */
	private Object newValue;

	public UpdateArg(FlowVisModel source, Object id, Object newValue) {
		// The old value is taken from the source now, so it is the value at construction, not when
		// the update is applied.
		this(source, id, source.getPropertyValue(id), newValue);
	}

	public UpdateArg(FlowVisModel observable, Object propertyId, Object oldValue, Object newValue) {
		this.observable = observable;
		this.propertyId = propertyId;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public FlowVisModel getObservable() {
		return observable;
	}

	/**
	 * Returns the same field as getNewValue.
	 */
	public Object getArg() {
		return newValue;
	}

	public Object getPropertyId() {
		return propertyId;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}
}
