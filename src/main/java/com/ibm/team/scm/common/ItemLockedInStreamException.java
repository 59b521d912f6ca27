package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where an item that the operation changes is locked in a stream by another contributor.
 */
public class ItemLockedInStreamException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ItemLockedInStreamException(String message) {
		super(message);
	}
}
