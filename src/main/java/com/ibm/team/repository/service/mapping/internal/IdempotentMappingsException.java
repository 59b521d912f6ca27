/*
 * A repository exception carrying only a message; no cause can be attached through this
 * constructor.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

public class IdempotentMappingsException extends TeamRepositoryException {

	public IdempotentMappingsException(String message) {
		super(message);
	}

}
