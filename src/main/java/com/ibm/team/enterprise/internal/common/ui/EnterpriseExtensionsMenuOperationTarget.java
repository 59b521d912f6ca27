package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Domain menu operation target for the enterprise extensions domain.
 */
public class EnterpriseExtensionsMenuOperationTarget implements IMenuOperationTarget {

	@Override
	public boolean canDoOperation(String actionId, IStructuredSelection selection) {
		// Only "jazz.open" is enabled, and every other action id is refused. A null actionId
		// throws a NullPointerException.
		if(actionId.equals(IMenuOperationTarget.DELETE)){
			// DELETE action should not be available for team artifacts
			return false;
		}else if(actionId.equals("jazz.open")){ //$NON-NLS-1$
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void doOperation(String actionId, IWorkbenchSite site, IStructuredSelection selection) {
		
		// isSelectionOfResourceDefinitions always returns false, so doOperation performs no action
		// for any action id, including "jazz.open".
		if(isSelectionOfResourceDefinitions(selection)){
			if(actionId.equals(IMenuOperationTarget.DELETE)){
				deleteResourceDefinitions(selection);
				
			}else if(actionId.equals("jazz.open")){ //$NON-NLS-1$
				openResourceDefinitions(selection, site);
			}
		}
	}

	@Override
	public String getLabel(String actionId) {
		// Returns null for every action id.
		return null;
	}

	/**
	 * Returns whether the specified selection is that of supported resource definition types.
	 * No types are supported, so this always returns false.
	 * 
	 * @param selection selection
	 * @return always false
	 */
	private boolean isSelectionOfResourceDefinitions(IStructuredSelection selection){
		return false;
	}
	
	/**
	 * Deleting resource definitions is not supported; does nothing.
	 */
	private void deleteResourceDefinitions(IStructuredSelection selection){

	}	
	
	/**
	 * Iterates over the selected resource definitions without opening them.
	 */
	private void openResourceDefinitions(IStructuredSelection selection, IWorkbenchSite site){
		Iterator<?> it = selection.iterator();
		
		while(it.hasNext()){
		}
	}
}
