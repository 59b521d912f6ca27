package com.ibm.team.repository.rcp.ui.workingcopy;

import org.eclipse.core.runtime.CoreException;

/**
 * A factory that provides working copy objects.
 * 
 * @see IWorkingCopyManager
 */
public interface IWorkingCopyFactory {

	/**
	 * Provide a new instance of a working copy. 
	 * 
	 * @see IWorkingCopyManager
	 */
	public IWorkingCopy createWorkingCopy() throws CoreException;
	
}
