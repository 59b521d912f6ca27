/*
 * Gathers several exceptions under one InteropException whose message is a localized header
 * followed by each gathered exception's message, and can also carry a return value.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

import java.util.ArrayList;
import java.util.List;

public class RolledUpInteropException extends InteropException {

	private static final long serialVersionUID = 5046074959345033010L;

	/**
	 * Created on the first add, so the getter returns null until an exception has been added.
	 */
	private List<Exception> rolledUpExceptions;
	
	private Object returnValue;

	public RolledUpInteropException() {
		super(Messages.getString("RolledUpInteropException.ERROR_ROLLED_UP_EXCEPTION"));
	}
	
	/**
	 * @return the rolledUpExceptions
	 */
	public List<Exception> getRolledUpExceptions() {
		return rolledUpExceptions;
	}

	/**
	 * @param rolledUpException the exception to add
	 */
	public void addRolledUpException(final Exception rolledUpException) {
		if (rolledUpExceptions == null) {
			rolledUpExceptions = new ArrayList<Exception>();
		}
		rolledUpExceptions.add(rolledUpException);
	}

	/**
	 * @param value the returnValue to set
	 */
	public void setReturnValue(final Object value) {
		this.returnValue = value;
	}
	
	@Override
	public String getMessage() {
		final StringBuffer sb = new StringBuffer();
		sb.append(super.getMessage());
		if (rolledUpExceptions != null) {
			for (final Exception e : rolledUpExceptions) {
				// Messages are appended back to back with no separator, and a null message adds
				// the text "null".
				sb.append(e.getMessage());
			}
		}
		return sb.toString();
	}

}
