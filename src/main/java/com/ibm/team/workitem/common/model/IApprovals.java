package com.ibm.team.workitem.common.model;

import java.util.List;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * The approvals of a work item: its approval descriptors and the approvers' votes on them.
 */
public interface IApprovals {

	/**
	 * @return the approval descriptors of the work item
	 */
	List<IApprovalDescriptor> getDescriptors();

	/**
	 * @return all votes of all approvals of the work item
	 */
	List<IApproval> getContents();

	/**
	 * @param descriptor an approval descriptor of the work item
	 * @return the votes on the given approval
	 */
	List<IApproval> getContents(IApprovalDescriptor descriptor);

	/**
	 * Creates a descriptor and adds it to the work item.
	 *
	 * @param typeIdentifier the identifier of the approval's type
	 * @param name the name of the approval
	 * @return the new descriptor
	 */
	IApprovalDescriptor createDescriptor(String typeIdentifier, String name);

	/**
	 * Creates a vote on the given approval, not yet added to the work item.
	 *
	 * @param descriptor the approval
	 * @param approver the contributor who votes
	 * @return the new vote
	 */
	IApproval createApproval(IApprovalDescriptor descriptor, IContributorHandle approver);

	/**
	 * @param descriptor a descriptor to add to the work item
	 */
	void add(IApprovalDescriptor descriptor);

	/**
	 * @param approval a vote to add to the work item (its descriptor must stand on the work item)
	 */
	void add(IApproval approval);

	/**
	 * @param descriptor a descriptor to remove, with the votes on it
	 * @return whether the descriptor was removed
	 */
	boolean remove(IApprovalDescriptor descriptor);

	/**
	 * @param approval a vote to remove
	 * @return whether the vote was removed and the state of its approval changed by it
	 */
	boolean remove(IApproval approval);
}
