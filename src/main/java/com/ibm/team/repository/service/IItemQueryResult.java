package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IQueryResult;

/*
 *  This query result differs from  an IQueryResult because
 * 	it is implemented by IRepository, and so we need to be able
 * 	to dispose of it without telling any particular implementor
 *  of this interface (because it we don't know their implementation).
 */
public interface IItemQueryResult extends IQueryResult {

    public IItemHandle nextHandle() throws TeamRepositoryException;

    /**
     * maxLength caps how many handles a single call returns, so a large result can be read over
     * several calls.
     */
    public IItemHandle[] nextHandles(int maxLength) throws TeamRepositoryException;

	/**
	 * Reads the remaining handles in one array instead of one call per handle.
	 */
	public IItemHandle[] toHandleArray() throws TeamRepositoryException;
	
}
