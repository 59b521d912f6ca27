package com.ibm.rqm.process.common;

import com.ibm.rqm.common.IQualityApprovalHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Ties comments of a work item to one approval group (descriptor) of a quality approval: the
 * comments given on that group.
 */
public interface IApprovalCommentLink extends IApprovalCommentLinkHandle, IAuditable {

	/**
	 * The item type of approval comment links, in the process model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ApprovalCommentLink", //$NON-NLS-1$
			"com.ibm.rqm.process"); //$NON-NLS-1$

	/**
	 * @return the quality approval the comments belong to, or <code>null</code>
	 */
	public IQualityApprovalHandle getApproval();

	public void setApproval(IQualityApprovalHandle approval);

	/**
	 * @return the internal id of the approval group (descriptor) the comments were given on
	 */
	public UUID getApprovalInternalId();

	public void setApprovalInternalId(UUID approvalInternalId);

	/**
	 * Sets the work item whose comments the link holds.
	 */
	public void setWorkItemId(UUID workItemId);

	/**
	 * @return the ids of the comments (a live list)
	 */
	public List<ICommentInternalId> getComments();
}
