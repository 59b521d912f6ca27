package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Goes through items that the repository fetches as they are asked for.
 */
public interface IItemServiceIterator {
	public boolean hasNext();

	public IItem next() throws TeamRepositoryException;
}
