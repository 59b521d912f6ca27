package com.ibm.team.apt.web.ui.internal.presentations;

/**
 *
 * Listens when the value of an observable is changed.
 *
 */
public interface IValueChangedListener<T> {

	/**
	 * Handles a value changed event.
	 *
	 * @param value
	 *            the new observable value.
	 */
	public void onValueChanged(T value);

}
