package com.ibm.team.enterprise.common.common.process;

/**
 * Allows the supplier produced message to prevent the state of work items to be modified.
 * 
 */
public interface IRequireWorkItemStatesProcessDataParameter extends
		IAdditionalProcessDataParameter {

	/**
	 * Returns the source of the summary and description text.
	 */
	public IRequireWorkItemStatesMessageProvider getMessageProvider();
}
