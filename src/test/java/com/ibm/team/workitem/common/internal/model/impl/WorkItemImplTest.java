package com.ibm.team.workitem.common.internal.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

/**
 * The rules the work item's attribute access and approvals rest on.
 */
public class WorkItemImplTest {

	private static WorkItem newWorkItem() {
		return (WorkItem) IWorkItem.ITEM_TYPE.createItem();
	}

	private static IAttribute attribute(String id, String type) {
		IAttribute attribute = mock(IAttribute.class);
		when(attribute.getIdentifier()).thenReturn(id);
		when(attribute.getAttributeType()).thenReturn(type);
		return attribute;
	}

	@Test
	public void builtInAttributesAreTheirPropertiesAndCustomOnesTheExtensionsOfTheirType() {
		WorkItem workItem = newWorkItem();
		IAttribute state = attribute(IWorkItem.STATE_PROPERTY, "type"); //$NON-NLS-1$
		workItem.setValue(state, Identifier.create(IState.class, "s2")); //$NON-NLS-1$
		assertEquals("s2", workItem.getInternalState()); //$NON-NLS-1$
		assertEquals(Identifier.create(IState.class, "s2"), workItem.getValue(state)); //$NON-NLS-1$

		IAttribute points = attribute("com.example.points", "integer"); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(workItem.isAttributeSet(points));
		workItem.setValue(points, 5);
		assertEquals(5, workItem.getIntExtensions().get("com.example.points").intValue()); //$NON-NLS-1$
		assertEquals(5, workItem.getValue(points));
		assertTrue(workItem.isAttributeSet(points));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aCustomAttributeOfATypeNoExtensionHoldsIsRefused() {
		newWorkItem().setValue(attribute("com.example.owner2", "contributor"), null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void oneRejectionRejectsTheApprovalAndItsRemovalMakesItPendingAgain() {
		WorkItem workItem = newWorkItem();
		IApprovals approvals = workItem.getApprovals();
		IApprovalDescriptor review = approvals.createDescriptor(WorkItemApprovals.REVIEW_TYPE.getIdentifier(), "Review"); //$NON-NLS-1$
		approvals.add(review);
		IApproval yes = approvals.createApproval(review, contributor());
		yes.setStateIdentifier(WorkItemApprovals.APPROVED_STATE.getIdentifier());
		approvals.add(yes);
		assertEquals(WorkItemApprovals.APPROVED_STATE.getIdentifier(), review.getCumulativeStateIdentifier());

		IApproval no = approvals.createApproval(review, contributor());
		no.setStateIdentifier(WorkItemApprovals.REJECTED_STATE.getIdentifier());
		approvals.add(no);
		assertEquals(WorkItemApprovals.REJECTED_STATE.getIdentifier(), review.getCumulativeStateIdentifier());

		assertTrue(approvals.remove(no));
		assertEquals(WorkItemApprovals.APPROVED_STATE.getIdentifier(), review.getCumulativeStateIdentifier());
		assertEquals(1, approvals.getContents(review).size());
	}

	private static IContributorHandle contributor() {
		return (IContributorHandle) IItemType.IRegistry.INSTANCE.getItemType("Contributor", "com.ibm.team.repository").createItemHandle(com.ibm.team.repository.common.UUID.generate(), null); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
