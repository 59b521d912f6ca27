package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Versioned content that was asked for has been deleted from the repository.
 */
public class VersionedContentDeleted extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public VersionedContentDeleted(String message) {
		super(message);
	}
}
