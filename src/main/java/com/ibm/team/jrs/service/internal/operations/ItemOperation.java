package com.ibm.team.jrs.service.internal.operations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionService;

import java.io.IOException;

/**
 * Represents the work required to create or modify a resource
 * and all its sub-resources. Runs a prepare step followed by a
 * perform step.
 */
public abstract class ItemOperation {
	
	//-----------------------------------------------
	//  Abstract Methods
	//-----------------------------------------------
	
	protected abstract ITransactionService getTransactionService() throws TeamRepositoryException;
	
	protected abstract void prepare() throws TeamRepositoryException;
	protected abstract void perform() throws TeamRepositoryException;
	
	//-----------------------------------------------
	//  Protected Methods
	//-----------------------------------------------

	protected void prepareInTransaction() throws TeamRepositoryException {
		// The base version opens no transaction and only delegates to prepare().
		prepare();
	}

	protected void performInTransaction() throws TeamRepositoryException {
		perform();
	}	
	
	//-----------------------------------------------
	//  Core Methods
	//-----------------------------------------------
	
	public void run() throws IOException,TeamRepositoryException {

		// Prepare always completes before perform starts; if prepare throws, perform never runs
		// and the exception reaches the caller.
		prepareInTransaction();
		performInTransaction();
		
	}
	
}
