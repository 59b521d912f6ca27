package com.ibm.team.workitem.common.internal.model;

import java.sql.Timestamp;

import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;

/**
 * An approval descriptor of a work item: the kind and name of an approval that approvers are
 * asked for, its due date and the state that the approvals of it come to together. Approvals
 * refer to their descriptor by its id.
 */
public interface ApprovalDescriptor extends Helper, IApprovalDescriptor {
	int getId();

	void setId(int value);

	void unsetId();

	boolean isSetId();

	void unsetName();

	boolean isSetName();

	void unsetTypeIdentifier();

	boolean isSetTypeIdentifier();

	void unsetCumulativeStateIdentifier();

	boolean isSetCumulativeStateIdentifier();

	Timestamp getCumulativeStateDate();

	void setCumulativeStateDate(Timestamp value);

	void unsetCumulativeStateDate();

	boolean isSetCumulativeStateDate();

	void unsetDueDate();

	boolean isSetDueDate();
}
