package com.ibm.team.apt.web.ui.internal.presentations;

/**
 *
 * Holds a value and notifies when the holded value is changed.
 *
 */
public interface IValueChangedObservable<T> {
	
	/**
	 * Adds a listener for value changed events.
	 * 
	 * @param listener the listener to be added.
	 */
	public void addValueChangedListener(IValueChangedListener<T> listener);
	
	/**
	 * Removes the specified listener for value changed events.
	 * 
	 * @param listener the listener to be removed.
	 */
	public void removeValueChangedListener(IValueChangedListener<T> listener);
	
}
