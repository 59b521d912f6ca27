package com.ibm.rqm.process.common.service;

import com.ibm.rqm.common.IQualityApproval;
import com.ibm.rqm.common.IQualityApprovalHandle;
import com.ibm.rqm.process.common.IApprovalCommentLink;
import com.ibm.rqm.rqmprocess.common.model.ArchivedApprovalGroupHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IComment;

import java.util.List;

public interface IApprovalService {

	/**
	 * Operation id for saving approvals. It is kept separate from WORKITEM_OPERATION_ID below, so
	 * approval saves and work item saves have different ids. It is a literal id, so renaming it
	 * changes what it matches.
	 */
	public static final String APPROVAL_OPERATION_ID = "com.ibm.rqm.process.approval.save"; //$NON-NLS-1$

	/**
	 * Type id for reviews. myPendingApprovalLinkedItems documents that descriptors of the review
	 * type are left out of its result.
	 */
	public static final String REVIEW_WI_TYPE_ID = "review"; //$NON-NLS-1$

	/**
	 * Summary text of the placeholder work item that archived approval groups used to reference.
	 * WorkItemToQualityApprovalMigrationHandler repoints those groups to a quality approval.
	 */
	public static final String DUMMY_WORKITEM_SUMMARY = "__NULL workitem for archived approval groups"; //$NON-NLS-1$

	public static final String WORKITEM_OPERATION_ID = "com.ibm.team.workitem.operation.workItemSave"; //$NON-NLS-1$

	/**
	 * Return the approval comment links of the given quality approval
	 * 
	 * @param approval
	 * @return the approval comment links related to the given approval
	 * @throws TeamRepositoryException
	 */
	public IItem[] findApprovalCommentLinksByWi(IQualityApprovalHandle approval)
			throws TeamRepositoryException;

	/**
	 * Return the approval comment link for the given approval and descriptor
	 * internal id
	 * 
	 * @param approval
	 * @param descriptorInternalId
	 * @return the approval comment link for the given approval and descriptor
	 * @throws TeamRepositoryException
	 */
	public IApprovalCommentLink findApprovalCommentLinkByDescriptorInternalId(
			IQualityApprovalHandle approval, UUID descriptorInternalId)
			throws TeamRepositoryException;

	/**
	 * Return a list of IApprovalDescriptor for the given work item
	 * 
	 * @param wi
	 * @return a list of IApprovalDescriptor for the given work item
	 * @throws TeamRepositoryException
	 */
	public List<IApprovalDescriptor> getPendingApprovals(IItemHandle wi)
			throws TeamRepositoryException;

	/**
	 * Return a list of IApprovalDescriptor that are pending and not contributed
	 * for the given work item
	 * 
	 * @param wi
	 * @return a list of IApprovalDescriptor
	 * @throws TeamRepositoryException
	 */
	public List<IApprovalDescriptor> getPendingReviews(IItemHandle wi)
			throws TeamRepositoryException;

	/**
	 * Return the names of pending reviewers (i.e. those who have not contributed) 
	 * for the given work item
	 * 
	 * @param wi
	 * @return A list of String
	 * @throws TeamRepositoryException
	 */
	public List<String> getPendingReviewsNameList(IItemHandle wi)
			throws TeamRepositoryException;


	/**
	 * Return the names of pending approvers (i.e. those who have not contributed)
	 *  for the given work item
	 * 
	 * @param wi
	 * @return A list of String
	 * @throws TeamRepositoryException
	 */
	public List<String> getPendingApprovalsNameList(IItemHandle wi)
			throws TeamRepositoryException;

	/**
	 * Return all archived approval groups
	 * 
	 * @return ArchivedApprovalGroupHandles
	 * @throws TeamRepositoryException
	 */
	public ArchivedApprovalGroupHandle[] getAllArchivedApprovalGroups()
			throws TeamRepositoryException;

	/**
	 * Return latest Review Group for the given work item
	 * 
	 * @param wi
	 * @return a IApprovalDescriptor
	 * @throws TeamRepositoryException
	 */
	public IApprovalDescriptor getLatestReviewGroup(IItemHandle wi)
			throws TeamRepositoryException;

	/**
	 * Return latest Approval Group for the given work item
	 * 
	 * @param wi
	 * @return a IApprovalDescriptor
	 * @throws TeamRepositoryException
	 */
	public IApprovalDescriptor getLatestApprovalGroup(IItemHandle wi)
			throws TeamRepositoryException;

	/**
	 * Return list of general comments for the given quality approval
	 * 
	 * @param wi
	 * @return List<IComment>
	 * @throws TeamRepositoryException
	 */
	public List<IComment> getGeneralComments(IQualityApproval wi)
			throws TeamRepositoryException;

	/**
	 * Retrieve the comments submitted in a given approval descriptor (of the
	 * given quality approval)
	 * 
	 * @param wi
	 * @param descriptor
	 * @return List<IComment>
	 * @throws TeamRepositoryException
	 */
	public List<IComment> getCommentsOnApproval(IQualityApproval wi,
			IApprovalDescriptor descriptor) throws TeamRepositoryException;

	/**
	 * Delete information related to approval descriptor
	 * 
	 * @param wi
	 * @param descriptor
	 * @throws TeamRepositoryException
	 */
	public void deleteApprovalCommentLinkOfApprovalDescriptor(
			IQualityApproval wi, IApprovalDescriptor descriptor)
			throws TeamRepositoryException;

	/**
	 * Retrieve the approval descriptor ids of the pending approvals that
	 * requires logged in user's attention. Logged in user's attention is
	 * required in the following conditions:
	 * <ol>
	 * <li>Approval descriptor's state is not cancelled or deleted
	 * <li>Approval descriptor's type is not review
	 * <li>User has not contributed anything for this approval descriptor
	 * </ol>
	 * 
	 * @param approvalType
	 * @param projectArea
	 * @return String[] arrays of approval ids
	 * @throws TeamRepositoryException
	 */
	public String[] myPendingApprovalLinkedItems(IItemType approvalType,
			IProjectAreaHandle projectArea) throws TeamRepositoryException;

	/**
	 * Return all un-archived approval groups related to a WorkItem
	 * 
	 * @param workItem
	 * @return IApprovalDescriptor[]
	 * @throws TeamRepositoryException
	 */
	public IApprovalDescriptor[] getUnarchivedApprovalGroups(IItemHandle workItem)
			throws TeamRepositoryException;
	
	/**
	 * Looks up the quality approval for the given work item. Unlike getOrCreateQualityApproval,
	 * the name promises no creation.
	 */
	public IQualityApproval findQualityApproval(IItemHandle workItem) throws TeamRepositoryException;
	
	/**
	 * Same lookup as findQualityApproval, but named to create the quality approval when none
	 * exists yet.
	 */
	public IQualityApproval getOrCreateQualityApproval(IItemHandle workItem) throws TeamRepositoryException;
	
	/**
	 * Returns a quality approval. Callers that keep working with the item should use the returned
	 * value.
	 */
	public IQualityApproval saveQualityApproval(IQualityApproval approval) throws TeamRepositoryException;
	
	public IProcessArea getProcessArea(IQualityApproval approval) throws TeamRepositoryException;
	
	/**
	 * Takes the full quality approval and one of its descriptors, not handles.
	 */
	public boolean isArchivedApprovalGroup(IQualityApproval approval, IApprovalDescriptor descriptor) throws TeamRepositoryException;
	
	/**
	 * Despite its name, this takes a quality approval handle. getUnarchivedApprovalGroups is the
	 * variant that takes a work item handle.
	 */
	public IApprovalDescriptor[] getUnarchivedApprovalGroupsByWorkitem(IQualityApprovalHandle qualityApprovalHandle)
			throws TeamRepositoryException;

	/**
	 * Counterpart of unarchiveApprovalGroup. Both take the same pair of arguments and report their
	 * outcome as a boolean.
	 */
	public boolean archiveApprovalGroup(IQualityApproval qualityApproval, IApprovalDescriptor desc)
			throws TeamRepositoryException;

	public boolean unarchiveApprovalGroup(IQualityApproval qualityApproval, IApprovalDescriptor desc)
			throws TeamRepositoryException;

	/**
	 * Ties a comment to a descriptor of the quality approval and to a work item. Returns only the
	 * handle of the created link.
	 */
	public IItemHandle createApprovalCommentLink(IQualityApproval qualityApproval, IComment comment,
			IApprovalDescriptor desc, IItemHandle wi) throws TeamRepositoryException;
}
