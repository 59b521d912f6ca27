/*
 * Exception subtype that adds no behavior; it hands server error data to TeamRepositoryException.
 */
package com.ibm.team.workitem.web.client.internal.rest;

import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;

public class IllegalArgumentException extends TeamRepositoryException {

	IllegalArgumentException(TeamRepositoryExceptionData data) {
		super(data);
	}

}
