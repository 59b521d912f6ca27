package com.ibm.team.process.internal.rcp.ui;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Interface for views that can show process domain specific viewers.
 */
public interface IDomainNavigator {
	
	/**
	 * Refresh this navigator.
	 */
	void refresh();
	
	/**
	 * Get the workbench part associated with this navigator.
	 * 
	 * @return the part.
	 */
	public IWorkbenchPart getWorkbenchPart();
}
