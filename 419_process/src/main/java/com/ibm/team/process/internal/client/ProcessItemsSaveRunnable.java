/*
 * Saves several process items in a single call to ProcessClientService.doSaveProcessItems. run
 * copies the returned items into an IProcessItem array for getSavedItems and returns the
 * response's operation report; getSavedItems returns null until run has completed.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A ProcessRunnable that saves several process items through ProcessClientService.
 */
public class ProcessItemsSaveRunnable extends ProcessRunnable {

	protected IProcessItem[] fItemsToSave;
	private ProcessClientService fProcessClient;
	private IProcessItem[] fSavedItems;
	
	public ProcessItemsSaveRunnable(IProcessItem[] itemsToSave, ProcessClientService client) {
		super();
		
		fItemsToSave = itemsToSave;
		fProcessClient = client;
	}

	public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemsResponse response = fProcessClient.doSaveProcessItems(fItemsToSave, monitor);
		
		IItem[] items = response.getClientItems();
		fSavedItems = new IProcessItem[items.length];
		// System.arraycopy checks each element's type as it copies, so a returned item that is not
		// an IProcessItem raises ArrayStoreException.
		System.arraycopy(items, 0, fSavedItems, 0, items.length);
		return response.getOperationReport();
	}
	
	public IProcessItem[] getSavedItems() {
		return fSavedItems;
	}
	
	public boolean equals(Object anObject) {
		// Equal means the same length and the same item id at each index, so the same items in a
		// different order are not equal.
		if (anObject instanceof ProcessItemsSaveRunnable) {
			IProcessItem[] otherItems = ((ProcessItemsSaveRunnable)anObject).fItemsToSave;
			if (otherItems.length != fItemsToSave.length)
				return false;
			for(int i = 0; i < otherItems.length; i++){
				if(!otherItems[i].sameItemId(fItemsToSave[i])){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	public int hashCode() {
		int hash = 0;
		for(int i = 0; i < fItemsToSave.length; i++){
			// Each id's hash is divided by the item count with integer division before summing;
			// two items whose id hashes are 7 and 9 give 7/2 + 9/2 = 3 + 4 = 7. An empty array
			// hashes to 0.
			hash += fItemsToSave[i].getItemId().hashCode()/fItemsToSave.length;
		}
		return hash;
	}
}
