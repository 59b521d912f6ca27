package com.ibm.team.repository.rcp.ui.openactions;

/**
 * Provides a workbench action to open the adapted object.
 */
public interface IOpenAction {
	/**
	 * Get the workbench runnable for this action.
	 * 
	 * @return The runnable, or <code>null</code> if none.
	 */
	public IWorkbenchRunnable getRunnable();
}
