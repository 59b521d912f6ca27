package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The digest algorithm that content hashes are made with is not available.
 */
public class ContentHashAlgorithmException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ContentHashAlgorithmException(String message, Throwable cause) {
		super(message, cause);
	}
}
