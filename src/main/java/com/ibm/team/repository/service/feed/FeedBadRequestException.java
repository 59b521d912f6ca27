package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown when a request for a feed has a parameter that is not valid; the feed service answers
 * it with the status "bad request".
 */
public class FeedBadRequestException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public FeedBadRequestException(String message) {
		super(message);
	}
}
