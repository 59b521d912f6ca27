package com.ibm.team.repository.service.cm.internal;

import com.ibm.team.repository.service.vvc.model.IChangeSetHandle;

/**
 * Internal service operations for maintaining change sets.
 */
public interface IInternalChangeSetService {

	/**
	 * Compute the change set dependencies for a set of change sets.
	 * 
	 * @param changeSetHandles the change sets to compute dependencies for
	 */
	public void computeChangeSetDependencies(IChangeSetHandle[] changeSetHandles);
}
