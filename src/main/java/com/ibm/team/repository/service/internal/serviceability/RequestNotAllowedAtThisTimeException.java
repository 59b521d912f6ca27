/*
 * A TeamRepositoryException subtype built from a message alone, so callers can catch this case
 * apart from other repository errors.
 */
package com.ibm.team.repository.service.internal.serviceability;

import com.ibm.team.repository.common.TeamRepositoryException;

public class RequestNotAllowedAtThisTimeException extends TeamRepositoryException {

	private static final long serialVersionUID = -1029565231741213127L;

	public RequestNotAllowedAtThisTimeException(String message) { 
		super(message);
	}
}
