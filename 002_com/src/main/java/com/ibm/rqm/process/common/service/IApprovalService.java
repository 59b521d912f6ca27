/*
 * Declares the service contract for quality approvals, with operations keyed by a work item handle
 * or by a quality approval, its approval descriptors (groups), comment links and archived groups.
 * Every method declares TeamRepositoryException. The constants supply string ids for two
 * operations, a work item type id and a summary text. Callers go from a work item handle to an
 * IQualityApproval through findQualityApproval or getOrCreateQualityApproval. They then pass that
 * approval, with an IApprovalDescriptor, to the archive, comment and link methods.
 */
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

/**
 * Service for quality approvals and their approval groups.
 * 
 */
@SuppressWarnings("restriction")
public interface IApprovalService {

    public static final String APPROVAL_OPERATION_ID = "com.ibm.rqm.process.approval.save"; //$NON-NLS-1$

    public static final String REVIEW_WI_TYPE_ID = "review"; //$NON-NLS-1$

    /**
     * Interface fields are implicitly public static final, so this summary string is as reachable
     * as the constants declared public around it.
     */
    static final String DUMMY_WORKITEM_SUMMARY = "__NULL workitem for archived approval groups"; //$NON-NLS-1$

    public static final String WORKITEM_OPERATION_ID = "com.ibm.team.workitem.operation.workItemSave"; //$NON-NLS-1$    	

    IApprovalCommentLink findApprovalCommentLinkByDescriptorInternalId(IQualityApprovalHandle approval,
            UUID internalIdOfApprovalGroup) throws TeamRepositoryException;

    IItem[] findApprovalCommentLinksByWi(IQualityApprovalHandle approval) throws TeamRepositoryException;

    List<IApprovalDescriptor> getPendingApprovals(IItemHandle workItem) throws TeamRepositoryException;

    List<IApprovalDescriptor> getPendingReviews(IItemHandle workItem) throws TeamRepositoryException;

    /**
     * The NameList variants return plain String lists, while getPendingApprovals and
     * getPendingReviews return the IApprovalDescriptor objects themselves.
     */
    List<String> getPendingReviewsNameList(IItemHandle workItem) throws TeamRepositoryException;

    List<String> getPendingApprovalsNameList(IItemHandle workItem) throws TeamRepositoryException;

    // this returns all archived approval groups in the repository
    ArchivedApprovalGroupHandle[] getAllArchivedApprovalGroups() throws TeamRepositoryException;

    /**
     * Accepts the full IQualityApproval rather than a handle, and returns generic IItemHandle
     * entries rather than ArchivedApprovalGroupHandle.
     */
    List<IItemHandle> findArchivedApprovalGroupHandles(IQualityApproval approval) throws TeamRepositoryException;

    IApprovalDescriptor getLatestReviewGroup(IItemHandle workItem) throws TeamRepositoryException;

    IApprovalDescriptor getLatestApprovalGroup(IItemHandle workItem) throws TeamRepositoryException;

    public List<IComment> getGeneralComments(IQualityApproval approval) throws TeamRepositoryException;

    List<IComment> getCommentsOnApproval(IQualityApproval approval, IApprovalDescriptor approvalDesc)
            throws TeamRepositoryException;

    void deleteApprovalCommentLinkOfApprovalDescriptor(IQualityApproval approval, IApprovalDescriptor approvalDesc)
            throws TeamRepositoryException;

    String[] myPendingApprovalLinkedItems(IItemType wiType, IProjectAreaHandle projectAreaHandle)
            throws TeamRepositoryException;

    IApprovalDescriptor[] getUnarchivedApprovalGroups(IItemHandle workItem) throws TeamRepositoryException;

    IQualityApproval findQualityApproval(IItemHandle workItem) throws TeamRepositoryException;
    
    IQualityApproval getOrCreateQualityApproval(IItemHandle workItem) throws TeamRepositoryException;

    IQualityApproval saveQualityApproval(IQualityApproval quarApproval) throws TeamRepositoryException;

    IProcessArea getProcessArea(IQualityApproval qualityApproval) throws TeamRepositoryException;

    boolean isArchivedApprovalGroup(IQualityApproval approval, IApprovalDescriptor inDescriptor)
            throws TeamRepositoryException;

    /**
     * Has the same return type as getUnarchivedApprovalGroups but is keyed by the quality approval
     * handle instead of the work item handle; final on an interface parameter does not bind
     * implementations.
     */
    IApprovalDescriptor[] getUnarchivedApprovalGroupsByWorkitem(final IQualityApprovalHandle qualityApproval)
            throws TeamRepositoryException;

    /**
     * Archives one approval group of the given quality approval.
     */
    boolean archiveApprovalGroup(IQualityApproval quandaryApproval, IApprovalDescriptor approvalDesc)
            throws TeamRepositoryException;

    /**
     * Paired with archiveApprovalGroup: both take the same approval and descriptor and report the
     * outcome as a boolean.
     */
    boolean unarchiveApprovalGroup(IQualityApproval quandaryApproval, IApprovalDescriptor approvalDesc)
            throws TeamRepositoryException;

    /**
     * Returns a handle to the created link; hiddenReviewWi is an extra work item handle passed
     * alongside the approval, comment and descriptor.
     */
    IItemHandle createApprovalCommentLink(IQualityApproval approval, IComment comment,
            IApprovalDescriptor approvalDescriptor, IItemHandle hiddenReviewWi) throws TeamRepositoryException;
}
