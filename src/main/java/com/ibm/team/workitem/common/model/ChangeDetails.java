package com.ibm.team.workitem.common.model;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The details of the change of an attribute's value: the value before and the value after the
 * change.
 */
public class ChangeDetails implements IAdaptable {

	private final Object fOldValue;

	private final Object fNewValue;

	/**
	 * @param oldValue the value before the change
	 * @param newValue the value after the change
	 */
	public ChangeDetails(Object oldValue, Object newValue) {
		fOldValue= oldValue;
		fNewValue= newValue;
	}

	/**
	 * @return the value before the change
	 */
	public Object getOldValue() {
		return fOldValue;
	}

	/**
	 * @return the value after the change
	 */
	public Object getNewValue() {
		return fNewValue;
	}

	/**
	 * @return these details when they are of the type asked for, else <code>null</code>
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		return adapter.isInstance(this) ? this : null;
	}

	@Override
	public String toString() {
		return fOldValue + " -> " + fNewValue; //$NON-NLS-1$
	}
}
