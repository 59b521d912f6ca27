package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.core.runtime.IStatus;

/**
 * Instances of this type are returned from APIs where
 * a client needs to examine both, the return value, and
 * the status of an operation.
 * 
 * @param <T> the value type
 */
public class Result<T> {
	/**
	 * The fields are public and final, and the getters return these same values.
	 */
	public final T value;
	public final IStatus status;

	public Result(T value, IStatus status) {
		super();
		this.value = value;
		this.status = status;
	}

	/**
	 * Returns the result value.
	 * 
	 * @return the result
	 */
	public T getResult() {
		return value;
	}

	/**
	 * Returns the status
	 * 
	 * @return the status
	 */
	public IStatus getStatus() {
		return status;
	}

	/**
	 * Returns <code>true</code> if the status is OK, or <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if the operation succeeded, or <code>false</code> otherwise
	 */
	public boolean isOK() {
		// The status must not be null, because both isOK and isCanceled read it.
		return status.isOK();
	}

	/**
	 * Returns <code>true</code> if the operation was canceled, or <code>false</code> otherwise.
	 * 
	 * @return <code>true</code> if the operation was canceled, or <code>false</code> otherwise
	 */
	public boolean isCanceled() {
		// Only a severity exactly equal to CANCEL counts here, and a canceled status is also not
		// OK.
		if (status.getSeverity() == IStatus.CANCEL) {
			return true;
		}
		return false;
	}
}
