package com.ibm.team.repository.common;

import java.net.URI;

/**
 * What a request was for is kept at another location now: the request is to go there.
 */
public class ContentMovedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param location where the content is now
	 */
	public ContentMovedException(String message, URI location) {
		super(message);
	}
}
