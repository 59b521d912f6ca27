package com.ibm.team.repository.rcp.ui.internal.viewers;

/**
 * A observable value of type {@link Boolean}
 * 
 */
public abstract class BooleanValue extends Value {

	@Override
	protected final Object computeValue() {
		return new Boolean(computeBoolean());
	}

	/**
	 * compute the value
	 * 
	 * @return the current boolean value of the value
	 */
	protected abstract boolean computeBoolean();

	/**
	 * @return the current boolean value of the value
	 */
	public boolean getBoolean() {
		// Relies on getValue() yielding the Boolean built by computeValue().
		return ((Boolean) getValue()).booleanValue();
	}

}
