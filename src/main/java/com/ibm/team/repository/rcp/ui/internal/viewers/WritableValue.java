package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.ChangeListenerList;
import com.ibm.team.repository.rcp.common.IChangeListener;

/**
 * A value that can be read, set and listened to. Listeners are told, with this value as the
 * source and the new value as the event, each time the value changes to one that is not equal
 * to the one before, and the {@link Value}s computed from it go dirty.
 */
public class WritableValue<T> {

	private T value;

	private final ChangeListenerList<WritableValue<T>, T> listeners = new ChangeListenerList<WritableValue<T>, T>();

	/**
	 * Creates a value that holds null.
	 */
	public WritableValue() {
		this(null);
	}

	/**
	 * Creates a value that holds the given initial value.
	 * 
	 * @param initialValue
	 *            the value held at first, may be null
	 */
	public WritableValue(T initialValue) {
		this.value = initialValue;
	}

	/**
	 * @return the value; read while a {@link Value} is computed, this value becomes one that
	 *         the computed value depends on
	 */
	public T getValue() {
		Value.getterCalled(this);
		return value;
	}

	/**
	 * Sets the value, telling the listeners if it differs from the one held before.
	 * 
	 * @param newValue
	 *            the new value, may be null
	 */
	public void setValue(T newValue) {
		if (value == null ? newValue == null : value.equals(newValue)) {
			return;
		}
		value = newValue;
		listeners.notifyListeners(this, newValue);
	}

	public void addListener(IChangeListener<? super WritableValue<T>, ? super T> listener) {
		listeners.add((IChangeListener<WritableValue<T>, T>) listener);
	}

	public void removeListener(IChangeListener<? super WritableValue<T>, ? super T> listener) {
		listeners.remove((IChangeListener<WritableValue<T>, T>) listener);
	}
}
