/*
 * Checks which link attributes QueryableAttributes.isSupported accepts, using a minimal link
 * attribute built on an end point descriptor. The end points come either from the link type
 * registry or from a mocked link type.
 */
package com.ibm.team.qp.workitem.services.internal.valueset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableLinkAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

public class QueryableAttributesTest {

	/** The links at one end point, as the value-set service is handed them. */
	private static class LinkAttribute extends QueryableLinkAttribute implements IQueryableAttribute {
		LinkAttribute(IEndPointDescriptor endPoint) {
			super(endPoint);
		}
		/**
		 * The identifier comes from the end point through createIdentifier; the other methods
		 * answer fixed values, so only the end point differs between the cases.
		 */
		public String getIdentifier() { return createIdentifier(getEndPointDescriptor()); }
		public String getAttributeType() { return "reference"; } //$NON-NLS-1$
		public String getDisplayName() { return getEndPointDescriptor().getDisplayName(); }
		public IProjectAreaHandle getProjectArea() { return null; }
		public IQueryableAttribute getParent() { return null; }
		public IQueryableAttribute getChildAttribute(String identifier) { return null; }
		public String getSortIdentifier() { return getIdentifier(); }
		public boolean isStateExtension() { return false; }
		public boolean isSynthetic() { return true; }
		public boolean isArchived() { return false; }
		public boolean hasValueSet() { return true; }
	}

	@Test
	public void workItemEndsOfWorkItemLinkTypesAreSupported() {
		// Both link types come from WorkItemLinkTypes, yet only the parent link's target end is
		// accepted, so the link type alone does not decide.
		ILinkType parent = ILinkTypeRegistry.INSTANCE.getLinkType(WorkItemLinkTypes.PARENT_WORK_ITEM);
		assertTrue(QueryableAttributes.isSupported(new LinkAttribute(parent.getTargetEndPointDescriptor())));
		ILinkType attachment = ILinkTypeRegistry.INSTANCE.getLinkType(WorkItemLinkTypes.ATTACHMENT);
		assertFalse(QueryableAttributes.isSupported(new LinkAttribute(attachment.getTargetEndPointDescriptor())));
	}

	@Test
	public void linksOfOtherLinkTypesAreNotSupported() {
		ILinkType other = mock(ILinkType.class);
		// The mocked end references work items yet belongs to a link type with another id, and it
		// is refused, so a work item end alone is not enough.
		when(other.getLinkTypeId()).thenReturn("com.example.linktype.tracks"); //$NON-NLS-1$
		IEndPointDescriptor end = mock(IEndPointDescriptor.class);
		when(end.getLinkType()).thenReturn(other);
		when(end.getReferencedItemType()).thenReturn(IWorkItem.ITEM_TYPE);
		assertFalse(QueryableAttributes.isSupported(new LinkAttribute(end)));
	}
}
