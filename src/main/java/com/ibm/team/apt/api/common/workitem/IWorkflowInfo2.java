package com.ibm.team.apt.api.common.workitem;

/**
 * Extends the base workflow info with a duplicate resolution id accessor.
 */
public interface IWorkflowInfo2 extends IWorkflowInfo {

	/**
	 * If this state is a duplicate resolution state, return the given resolution id associated with it
	 * 
	 * @return duplicate resolution id
	 */
	public String getDuplicateResolutionId();
}
