package com.ibm.team.process.client.workingcopies;

/**
 * A listener to changes in the working copy values.
 */
public interface IWorkingCopyListener {
	/**
	 * Informs a listener of a change in a working copy.
	 * 
	 * @param event The event causing the working copy change.
	 */
	public void workingCopyChanged(final WorkingCopyChangeEvent event);
}
