package com.ibm.team.repository.service.internal.query.crud.util;

/**
 * Thrown by an operation that a collection has on purpose, but that makes no
 * sense for it (adding to a fixed-size array, say).
 */
public class ShouldNotImplement extends UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	public ShouldNotImplement() {
		super("This operation does not apply to this collection"); //$NON-NLS-1$
	}
}
