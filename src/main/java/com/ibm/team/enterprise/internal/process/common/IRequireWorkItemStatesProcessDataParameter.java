package com.ibm.team.enterprise.internal.process.common;

import com.ibm.team.enterprise.common.common.process.IAdditionalProcessDataParameter;

/**
 * IRequireWorkItemStatesProcessDataParameter
 *
 * An interface that includes a message provider in order
 * to provide a custom message in the case of a problem
 * for the requireWorkItemStates advisors
 */
public interface IRequireWorkItemStatesProcessDataParameter extends
		IAdditionalProcessDataParameter {
	/**
	 * Source of the custom message text for a requireWorkItemStates problem.
	 */
	public IRequireWorkItemStatesMessageProvider getMessageProvider();

}
