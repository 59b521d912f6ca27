/*
 * Checks how a work item's approvals add up to one state for a descriptor. One approval and one
 * rejection make the descriptor read rejected, and removing the rejection brings it back to
 * approved with one approval left. Work items and contributor handles are built straight from the
 * item type registry, with no repository.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

/**
 * The rules the work item's approvals rest on.
 */
public class WorkItemImplTest {

	private static WorkItem newWorkItem() {
		return (WorkItem) IWorkItem.ITEM_TYPE.createItem();
	}

	@Test
	public void oneRejectionRejectsTheApprovalAndItsRemovalMakesItPendingAgain() {
		WorkItem workItem = newWorkItem();
		IApprovals approvals = workItem.getApprovals();
		// A review-type descriptor; createApproval ties each approval below to it.
		IApprovalDescriptor review = approvals.createDescriptor(WorkItemApprovals.REVIEW_TYPE.getIdentifier(), "Review"); //$NON-NLS-1$
		IApproval yes = approvals.createApproval(review, contributor());
		yes.setStateIdentifier(WorkItemApprovals.APPROVED_STATE.getIdentifier());
		approvals.add(yes);
		// A single approved entry makes the cumulative state approved.
		assertEquals(WorkItemApprovals.APPROVED_STATE.getIdentifier(), review.getCumulativeStateIdentifier());

		IApproval no = approvals.createApproval(review, contributor());
		no.setStateIdentifier(WorkItemApprovals.REJECTED_STATE.getIdentifier());
		approvals.add(no);
		// One rejection outweighs the earlier approval.
		assertEquals(WorkItemApprovals.REJECTED_STATE.getIdentifier(), review.getCumulativeStateIdentifier());

		assertTrue(approvals.remove(no));
		assertEquals(WorkItemApprovals.APPROVED_STATE.getIdentifier(), review.getCumulativeStateIdentifier());
		// Only the remaining approval is still held for this descriptor.
		assertEquals(1, approvals.getContents(review).size());
	}

	private static IContributorHandle contributor() {
		// Each call builds a handle with a fresh UUID and no state id, so the two approvals come
		// from different contributors.
		return (IContributorHandle) IItemType.IRegistry.INSTANCE.getItemType("Contributor", "com.ibm.team.repository").createItemHandle(com.ibm.team.repository.common.UUID.generate(), null); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
