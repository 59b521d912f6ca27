package com.ibm.team.workitem.common.model;

import java.sql.Timestamp;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * The vote of one approver on an approval of a work item.
 */
public interface IApproval {

	/**
	 * @return the approval this vote belongs to
	 */
	IApprovalDescriptor getDescriptor();

	/**
	 * @return the contributor who votes
	 */
	IContributorHandle getApprover();

	/**
	 * @return the identifier of the vote's state (see {@link IApprovalState#getIdentifier()})
	 */
	String getStateIdentifier();

	/**
	 * @param stateIdentifier the identifier of the vote's new state
	 */
	void setStateIdentifier(String stateIdentifier);

	/**
	 * @return the time the vote's state was last set, or null
	 */
	Timestamp getStateDate();
}
