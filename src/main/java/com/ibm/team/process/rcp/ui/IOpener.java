package com.ibm.team.process.rcp.ui;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A mixin interface for opening selected objects.
 * 
 * A view part implements this interface to indicate that the part knows how to open selected items in the view when the user selects the open operation.
 * 
 * This interface is meant to be used when the item can be opened in the UI and the item type does not support <code>IOpenable</code>.
 */
public interface IOpener {
	
	/**
	 * Returns whether this opener can open the specified selection.
	 * 
	 * @param selection selection to open
	 * @return <code>true</code> if the selection can be opened, <code>false</code> otherwise
	 */
	boolean canOpenSelection(IStructuredSelection selection);
	
	/**
	 * Opens the given selection using the view specific conventions.
	 * 
	 * @param selection selection to open
	 */
	void openSelection(IStructuredSelection selection);
	
}
