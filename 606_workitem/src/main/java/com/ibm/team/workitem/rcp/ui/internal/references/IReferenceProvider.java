/*
 * Defines how a reference is created from a shell, and a factory that picks the implementation for
 * a link attribute. Callers get a provider from FACTORY and then call createReference. The
 * two-argument factory method delegates to the three-argument one with no global configuration.
 * Selection goes by end point, in this order: the work item type, then link types with registered
 * link-type information, then attachment, then related artifact. Any other end point yields null.
 */
package com.ibm.team.workitem.rcp.ui.internal.references;

import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public interface IReferenceProvider {

	/**
	 * Creates an IReference
	 */
	public IReference createReference(Shell shell);

	public interface Factory {

		/**
		 * Creates an IReferenceProvider for the given link attribute without a global configuration.
		 * Returns null if no provider is available for the link attribute.
		 */
		public IReferenceProvider createProvider(IQueryableLinkAttribute linkAttribute,
				List<ResolvedWorkItem> resolvedWorkItems);

		/**
		 * Creates an IReferenceProvider for the given link attribute, using the global configuration
		 * if one is given. Returns null if no provider is available for the link attribute.
		 */
		public IReferenceProvider createProvider(IQueryableLinkAttribute linkAttribute,
				List<ResolvedWorkItem> resolvedWorkItems, String globalConfiguration);
	}

	public static final Factory FACTORY = new Factory() {

		public IReferenceProvider createProvider(IQueryableLinkAttribute linkAttribute, List<ResolvedWorkItem> resolvedWorkItems) {
			return createProvider(linkAttribute, resolvedWorkItems, null);
		}
		
		public IReferenceProvider createProvider(IQueryableLinkAttribute linkAttribute,
				List<ResolvedWorkItem> resolvedWorkItems, String globalConfiguration) {
			IEndPointDescriptor endPointDescriptor = linkAttribute.getEndPointDescriptor();
			IItemType itemType = endPointDescriptor.getReferencedItemType();
			// Compares item types by identity, and this test comes first, so a work item end point
			// never reaches the link-type registry check.
			if (itemType == IWorkItem.ITEM_TYPE) {
				return new WorkItemReferenceProvider(resolvedWorkItems);
			}
			if (isResourceType(linkAttribute)) {
				// A null global configuration selects the shorter constructor; any other value is
				// passed through to the provider.
				if(globalConfiguration == null){
					return new ResourceReferenceProvider(linkAttribute, getProjectArea(resolvedWorkItems));
				}
				else{
					return new ResourceReferenceProvider(linkAttribute, getProjectArea(resolvedWorkItems), globalConfiguration);
				}
			}
			if (WorkItemEndPoints.ATTACHMENT.equals(linkAttribute.getEndPointDescriptor())) {
				return new AttachmentReferenceProvider();
			}
			if (WorkItemEndPoints.RELATED_ARTIFACT.equals(linkAttribute.getEndPointDescriptor())) {
				return new URIReferenceProvider();
			}
			// Null tells callers that no provider exists for this attribute.
			return null;
		}

		private IProjectAreaHandle getProjectArea(List<ResolvedWorkItem> resolvedWorkItems) {
			// Uses only the first resolved work item's project area, so the list must hold at
			// least one item when a resource end point is chosen.
			return resolvedWorkItems.get(0).getWorkItem().getProjectArea();
		}

		// An end point counts as a resource when the registry holds link-type information for its
		// link type.
		private boolean isResourceType(IQueryableLinkAttribute linkAttribute) {
			return CALMLinkTypeInformationRegistry.hasLinkTypeInformation(
					linkAttribute.getEndPointDescriptor().getLinkType());
		}
	};

}
