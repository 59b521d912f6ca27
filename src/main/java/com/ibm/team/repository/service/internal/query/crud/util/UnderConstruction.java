package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Thrown by an operation that is not written yet.
 */
public class UnderConstruction extends UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	public UnderConstruction() {
		super("This operation is not implemented"); //$NON-NLS-1$
	}
}
