package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Work run inside a transaction of the repository.
 */
public interface ITransactionRunnable<T> {
	public T run() throws TeamRepositoryException;
}
