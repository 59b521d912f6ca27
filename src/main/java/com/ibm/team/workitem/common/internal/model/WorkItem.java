package com.ibm.team.workitem.common.internal.model;

import java.util.List;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * A work item as stored: its built-in attributes, each under its property name; its comments,
 * approvals and approval descriptors, which it contains; its subscribers; and its custom
 * attributes, whose values stand in the item's extension maps under the attribute ids.
 */
public interface WorkItem extends Auditable, WorkItemHandle, IWorkItem {
	void setId(int value);

	void setWorkItemType(String value);

	void setProjectArea(IProjectAreaHandle value);

	String getSummary();

	void setSummary(String value);

	String getDescription();

	void setDescription(String value);

	String getInternalState();

	void setInternalState(String value);

	String getInternalResolution();

	void setInternalResolution(String value);

	IContributorHandle getResolver();

	void setResolver(IContributorHandle value);

	String getInternalSeverity();

	void setInternalSeverity(String value);

	String getInternalPriority();

	void setInternalPriority(String value);

	IDeliverableHandle getFoundIn();

	void setFoundIn(IDeliverableHandle value);

	String getInternalTags();

	void setInternalTags(String value);

	/**
	 * @return the work item's place in the ranked plans, as its serialized sequence value
	 */
	String getInternalSequenceValue();

	void setInternalSequenceValue(String value);

	List<Comment> getInternalComments();

	List<IContributorHandle> getInternalSubscriptions();

	boolean isSetInternalSubscriptions();

	List<ApprovalDescriptor> getInternalApprovalDescriptors();

	List<Approval> getInternalApprovals();
}
