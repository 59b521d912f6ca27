package com.ibm.team.repository.service.mapping;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * {@link NonexistentMappingEventId} is an error that indicates that a mapping event does not exist when one was
 * expected.
 */
public class NonexistentMappingEventId extends TeamRepositoryException {

	/**
	 * Creates the error with a message describing the missing mapping event.
	 */
	public NonexistentMappingEventId(String message) {
		super(message);
	}
}
