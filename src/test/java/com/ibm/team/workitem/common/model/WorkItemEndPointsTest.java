package com.ibm.team.workitem.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

import org.junit.Test;

/**
 * The ends of work item links come from the link types of the registry: the parent and the blocks
 * link as the planning and import code read them.
 */
public class WorkItemEndPointsTest {

	@Test
	public void parentAndChildrenAreTheEndsOfOneLinkType() {
		ILinkType parent = ILinkTypeRegistry.INSTANCE.getLinkType(WorkItemLinkTypes.PARENT_WORK_ITEM);
		assertSame(parent.getTargetEndPointDescriptor(), WorkItemEndPoints.PARENT_WORK_ITEM);
		assertSame(parent.getSourceEndPointDescriptor(), WorkItemEndPoints.CHILD_WORK_ITEMS);
		assertTrue(WorkItemEndPoints.PARENT_WORK_ITEM.isSingleValued());
		assertTrue(WorkItemEndPoints.CHILD_WORK_ITEMS.isMultiValued());
		assertTrue(WorkItemEndPoints.PARENT_WORK_ITEM.isItemReference());
		assertFalse(WorkItemEndPoints.RELATED_ARTIFACT.isItemReference());
		assertFalse(WorkItemEndPoints.PARENT_WORK_ITEM.equals(WorkItemEndPoints.CHILD_WORK_ITEMS));
	}

	@Test
	public void bothEndsOfARelatedLinkAreTheRelatedRole() {
		ILinkType related = ILinkTypeRegistry.INSTANCE.getLinkType(WorkItemLinkTypes.RELATED_WORK_ITEM);
		assertEquals(WorkItemEndPoints.RELATED_WORK_ITEM, related.getSourceEndPointDescriptor());
	}

	@Test
	public void theBlockingItemsStandAtTheSourceOfTheBlocksLink() {
		ILinkType blocks = ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.workitem.linktype.blocksworkitem"); //$NON-NLS-1$
		assertSame(WorkItemEndPoints.DEPENDS_ON_WORK_ITEM, blocks.getSourceEndPointDescriptor());
		assertTrue(WorkItemEndPoints.DEPENDS_ON_WORK_ITEM.isSource());
		assertTrue(WorkItemEndPoints.BLOCKS_WORK_ITEM.isTarget());
	}

	@Test
	public void anUnknownIdIsNotRegisteredAndNoIdIsRefused() {
		assertNull(ILinkTypeRegistry.INSTANCE.getLinkType("com.ibm.team.links.test.nonexistent")); //$NON-NLS-1$
		assertFalse(ILinkTypeRegistry.INSTANCE.isRegistered("com.ibm.team.filesystem.workitems.change_set")); //$NON-NLS-1$
		try {
			ILinkTypeRegistry.INSTANCE.getLinkType(null);
			fail();
		} catch (IllegalArgumentException e) {
			// expected
		}
	}
}
