package com.ibm.team.workitem.common.internal.model;

import java.sql.Timestamp;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.workitem.common.model.IApproval;

/**
 * The approval of one approver for an approval descriptor of the same container, found by the
 * descriptor's id.
 */
public interface Approval extends Helper, IApproval {
	int getDescriptorId();

	void setDescriptorId(int value);

	void unsetDescriptorId();

	boolean isSetDescriptorId();

	void setApprover(IContributorHandle value);

	void unsetApprover();

	boolean isSetApprover();

	void unsetStateIdentifier();

	boolean isSetStateIdentifier();

	void setStateDate(Timestamp value);

	void unsetStateDate();

	boolean isSetStateDate();
}
