/*
 * Declares three operations on repository items: execute maps an IItemHandle to an IItem,
 * fetchItems takes an IProgressMonitor, and hasItemsToFetch returns a flag.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IFetchItem {

	public IItem execute(IItemHandle itemHandle);
	
	public void fetchItems(IProgressMonitor progressMonitor);
	
	public boolean hasItemsToFetch();
	
}
