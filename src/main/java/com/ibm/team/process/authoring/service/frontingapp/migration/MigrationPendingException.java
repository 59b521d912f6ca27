/*
 * A TeamRepositoryException that carries only a message, declared by the move-to-JTS operation.
 */
package com.ibm.team.process.authoring.service.frontingapp.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

public class MigrationPendingException extends TeamRepositoryException {

  private static final long serialVersionUID = 8978124176494896034L;

	public MigrationPendingException(String message) {
		super(message);
	}
}
