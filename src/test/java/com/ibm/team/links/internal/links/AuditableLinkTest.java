/*
 * Builds a link item from the link item type with a parent-link name and two contributor item
 * references, then reads back what the link derives from that name: its type id, the endpoint
 * descriptor at each end, and which reference lies at the other end.
 */
package com.ibm.team.links.internal.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import org.junit.Test;

/**
 * A link made from its item type, as the link tests make one: its name is its link type's id, it
 * contains both references, and each reference tells its end.
 */
public class AuditableLinkTest {

	/**
	 * Each call makes a handle with a newly generated UUID, so the two ends of the test link are
	 * distinct references.
	 */
	private static IItemReference reference() {
		return IReferenceFactory.INSTANCE.createReferenceToItem(IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null));
	}

	/**
	 * Only the name is set to a link type; the test expects the type id and both endpoint
	 * descriptors to follow from it.
	 */
	private static AuditableLink link(IItemReference source, IItemReference target) {
		AuditableLink link = (AuditableLink) ILink.ITEM_TYPE.createItem();
		link.setName(WorkItemLinkTypes.PARENT_WORK_ITEM);
		link.setSourceRef(source);
		link.setTargetRef(target);
		return link;
	}

	@Test
	public void theEndsOfALinkComeFromItsLinkType() {
		IItemReference children = reference();
		IItemReference parent = reference();
		AuditableLink link = link(children, parent);
		assertEquals(WorkItemLinkTypes.PARENT_WORK_ITEM, link.getLinkTypeId());
		// Setting the target reference ties it back to this link, which is checked by identity.
		assertSame(link, parent.getLink());
		assertSame(WorkItemEndPoints.PARENT_WORK_ITEM, link.getThisEndpointDescriptor(parent));
		assertSame(WorkItemEndPoints.CHILD_WORK_ITEMS, link.getOtherEndpointDescriptor(parent));
		assertSame(children, link.getOtherRef(parent));
	}

}
