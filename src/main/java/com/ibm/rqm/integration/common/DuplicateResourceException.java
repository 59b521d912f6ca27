package com.ibm.rqm.integration.common;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where a resource to be created already exists; it carries the item that exists.
 */
public class DuplicateResourceException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	private final IItem item;

	public DuplicateResourceException(String message, IItem item) {
		super(message);
		this.item = item;
	}

	/**
	 * @return the item that already exists, or null where it is not known
	 */
	public IItem getItem() {
		return item;
	}
}
