package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown when the item a feed is asked for does not exist; the feed service answers it with the
 * status "not found".
 */
public class FeedItemNotFoundException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public FeedItemNotFoundException(String message) {
		super(message);
	}
}
