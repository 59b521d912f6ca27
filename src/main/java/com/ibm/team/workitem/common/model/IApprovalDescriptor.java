package com.ibm.team.workitem.common.model;

import java.sql.Timestamp;

/**
 * Describes one approval of a work item (its name, type, due date and the state
 * that all its approvals add up to); the approvers' votes are {@link IApproval}s.
 */
public interface IApprovalDescriptor {

	/**
	 * @return the name of the approval
	 */
	String getName();

	/**
	 * @param name the name of the approval
	 */
	void setName(String name);

	/**
	 * @return the identifier of the approval's type (see {@link IApprovalType#getIdentifier()})
	 */
	String getTypeIdentifier();

	/**
	 * @param typeIdentifier the identifier of the approval's type
	 */
	void setTypeIdentifier(String typeIdentifier);

	/**
	 * @return the identifier of the state that the approvals of this descriptor add up to
	 */
	String getCumulativeStateIdentifier();

	/**
	 * @param stateIdentifier the identifier of the state that the approvals add up to
	 */
	void setCumulativeStateIdentifier(String stateIdentifier);

	/**
	 * @return the date by which the approval is due, or null
	 */
	Timestamp getDueDate();

	/**
	 * @param dueDate the date by which the approval is due, or null
	 */
	void setDueDate(Timestamp dueDate);
}
