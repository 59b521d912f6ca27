package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where a delivery would bring conflicts into the target workspace or stream.
 */
public class DeliveryIntroducesConflictsException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public DeliveryIntroducesConflictsException(String message) {
		super(message);
	}

	public DeliveryIntroducesConflictsException(String message, Throwable cause) {
		super(message, cause);
	}
}
