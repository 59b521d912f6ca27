package com.ibm.team.workitem.web.client.internal.rest;

import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;

/**
 * Signals that an attempt was made to obtain an item that does not exist.
 * 
 */
public class ItemNotFoundException extends TeamRepositoryException {

	/**
	 * Package-private, so instances come from TeamRepositoryExceptionFactory or this package.
	 */
	ItemNotFoundException(TeamRepositoryExceptionData data) {
		super(data);
	}

}
