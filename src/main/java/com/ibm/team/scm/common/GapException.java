package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Change sets can't be accepted or delivered as asked, because they would leave a gap in the
 * history of a versionable: a change they build on is missing.
 */
public class GapException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public GapException(String message) {
		super(message);
	}
}
