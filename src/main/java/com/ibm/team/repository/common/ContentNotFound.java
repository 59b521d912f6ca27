package com.ibm.team.repository.common;

/**
 * No content is stored under the given content id.
 */
public class ContentNotFound extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ContentNotFound(UUID contentId) {
		super("Content not found: " + contentId); //$NON-NLS-1$
	}
}
