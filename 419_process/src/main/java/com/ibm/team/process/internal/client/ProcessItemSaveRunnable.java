/*
 * Wraps the save of one process item as a ProcessRunnable. run asks
 * ProcessClientService.doSaveProcessItem to save the item, optionally with administrative
 * override, keeps the first item of the response as the saved item and returns the operation
 * report. getSavedItem returns null until run has completed. Two runnables are equal when they
 * save items with the same item id, and hashCode uses that id, so equal runnables hash alike.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A ProcessRunnable that saves a single process item through ProcessClientService.
 */
public class ProcessItemSaveRunnable extends ProcessRunnable {

	protected IProcessItem fItemToSave;
	private ProcessClientService fProcessClient;
	private IProcessItem fSavedItem;
	private boolean fRequestAdministrativeOverride;
	
	public static ProcessItemSaveRunnable newRunnable(IProcessItem itemToSave, ProcessClientService client, boolean requestAdministrativeOverride) {
		return new ProcessItemSaveRunnable(itemToSave, client, requestAdministrativeOverride);
	}
	
	/**
	 * This variant passes operationId to the ProcessRunnable constructor; the three-argument
	 * factory uses the superclass's no-argument constructor instead.
	 */
	public static ProcessItemSaveRunnable newRunnable(IProcessItem itemToSave, ProcessClientService client, boolean requestAdministrativeOverride, String operationId) {
		return new ProcessItemSaveRunnable(itemToSave, client, requestAdministrativeOverride, operationId);
	}

	
	private ProcessItemSaveRunnable(IProcessItem itemToSave, ProcessClientService client, boolean requestAdministrativeOverride) {
		super();
		
		fItemToSave 	= itemToSave;
		fProcessClient 	= client;
		fRequestAdministrativeOverride = requestAdministrativeOverride;
	}
	
	private ProcessItemSaveRunnable(IProcessItem itemToSave, ProcessClientService client, boolean requestAdministrativeOverride, String operationId) {
		super(operationId);
		
		fItemToSave 	= itemToSave;
		fProcessClient 	= client;
		fRequestAdministrativeOverride = requestAdministrativeOverride;
	}

	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse response = fProcessClient.doSaveProcessItem(fItemToSave, fRequestAdministrativeOverride, monitor);
		
		// The saved copy is read from index 0 of the client items; an empty array would raise
		// ArrayIndexOutOfBoundsException here and leave fSavedItem unset.
		fSavedItem = (IProcessItem)response.getClientItems()[0];
		return response.getOperationReport();
	}
	
	public IProcessItem getSavedItem() {
		return fSavedItem;
	}
	
	public boolean equals(Object anObject) {
		// Only item ids are compared, so runnables with different override flags or operation ids
		// still compare equal when they save the same item.
		if (anObject instanceof ProcessItemSaveRunnable)
			return ((ProcessItemSaveRunnable)anObject).fItemToSave.sameItemId(fItemToSave);
			
		return false;
	}
	
	public int hashCode() {
		return fItemToSave.getItemId().hashCode();
	}
	
	public IProcessItem getItemToSave() {
		return fItemToSave;
	}
}
