/*
 * Repository exception for a container that still has children.
 */
package com.ibm.team.containers.common;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ItemContainerHasChildrenException extends TeamRepositoryException {
  public ItemContainerHasChildrenException(String s) {
    // Delegates with a null cause.
    this(s, null);
  }

	public ItemContainerHasChildrenException(String s, Throwable cause) {
		super(s, cause);
	}
}
