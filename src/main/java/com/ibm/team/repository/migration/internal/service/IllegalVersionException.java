/*
 * Subclass of TeamRepositoryException whose only constructor takes a message and passes it to the
 * superclass.
 */
package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public class IllegalVersionException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public IllegalVersionException(String message) {
		super(message);
	}

}
