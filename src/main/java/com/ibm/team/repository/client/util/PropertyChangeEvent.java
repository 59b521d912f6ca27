package com.ibm.team.repository.client.util;

import java.util.List;

/**
 * The event of a change of a property of an object. Its categories are its event type and the
 * property, so the generic listeners added for either receive it.
 */
public class PropertyChangeEvent extends Event implements IPropertyChangeEvent {

	private final Object object;
	private final Object property;
	private final Object oldValue;
	private final Object newValue;
	private final int index;
	private final Object data;

	public PropertyChangeEvent(IEventSource eventSource, String eventType, Object object, Object property, Object oldValue, Object newValue) {
		super(eventSource, eventType);
		this.object = object;
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.index = -1;
		this.data = null;
	}

	/**
	 * @param index the position of the value where the property holds a list of them
	 * @param data what else the listeners are given with the change
	 */
	public PropertyChangeEvent(IEventSource eventSource, String eventType, Object object, Object property, Object oldValue, Object newValue, int index, Object data) {
		super(eventSource, eventType);
		this.object = object;
		this.property = property;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.index = index;
		this.data = data;
	}

	public Object getObject() {
		return object;
	}

	public Object getProperty() {
		return property;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public Object getData() {
		return data;
	}

	public List getCategories() {
		List categories = super.getCategories();
		if (property != null && !categories.contains(property)) {
			categories.add(property);
		}
		return categories;
	}

	public String toString() {
		return super.toString() + " " + property + ": " + oldValue + " -> " + newValue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
