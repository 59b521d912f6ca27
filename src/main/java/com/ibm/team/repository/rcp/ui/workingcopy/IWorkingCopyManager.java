package com.ibm.team.repository.rcp.ui.workingcopy;

import org.eclipse.core.runtime.CoreException;

/**
 * Provides a manager for working copies. Working copies are unique to 
 * their factories: a single working copy that is valid and represents
 * one and only one underlying object. When the caller no longer
 * needs access to the working copy, he/she calls deallocate to
 * notify the manager that the working copy is no longer needed.
 * 
 *
 */
public interface IWorkingCopyManager {

	/**
	 * Returns the same copy for equal factories. Each allocate must be matched by one deallocate.
	 */
	public IWorkingCopy allocate(IWorkingCopyFactory factory) throws CoreException;

	/**
	 * The last matching call disposes the copy.
	 */
	public void deallocate(IWorkingCopyFactory factory);
	
}
