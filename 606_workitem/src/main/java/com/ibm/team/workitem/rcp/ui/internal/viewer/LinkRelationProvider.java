/*
 * Finds the work items linked to a given work item for the link types chosen at construction, with
 * one group per link direction. getRelations takes a cached list of endpoint descriptors. In
 * one-way mode that list holds one endpoint per link type; otherwise it holds each endpoint that
 * passes the work-item check. The parent's references are then resolved once, through the work
 * item client of the parent's repository. Each endpoint whose reference list is not empty is
 * wrapped in a LinkRelation. The descriptor list is built on first use and kept in a single field
 * that both builder methods share.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Retrieves relations along the link types specified by the constructor.
 * 
 */
public class LinkRelationProvider implements IRelationProvider {

	/**
	 * Names one endpoint of a link type as a relationship; identity rests on getId alone, so two
	 * instances for the same endpoint are equal.
	 */
	private static class LinkRelationshipDescriptor implements IRelationshipDescriptor {
		private IEndPointDescriptor fEndPointDescriptor;
		
		public LinkRelationshipDescriptor(IEndPointDescriptor endPointDescriptor) {
			fEndPointDescriptor = endPointDescriptor;
		}
		
		public IEndPointDescriptor getEndPointDescriptor() {
			return fEndPointDescriptor;
		}
		
		public ImageDescriptor getIcon() {
			return WorkItemUI.getImageDescriptor(fEndPointDescriptor.getIcon());
		}
		
		public String getName() {
			return fEndPointDescriptor.getDisplayName();
		}
		
		public String getTooltip() {
			return getName();
		}
		
		/**
		 * Joins the link type id with the side: a type with id T seen from its source endpoint
		 * gives T.source, and from its target gives T.target.
		 */
		public String getId() {
			String id = fEndPointDescriptor.getLinkType().getLinkTypeId();
			return id + (fEndPointDescriptor.isSource() ? ".source" : ".target"); //$NON-NLS-1$ //$NON-NLS-2$
		
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof LinkRelationshipDescriptor) {
				return getId().equals(((LinkRelationshipDescriptor) obj).getId());
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return getId().hashCode();
		}
		
	}

	/**
	 * One group of links from a parent work item along one endpoint; equality and hash use the
	 * descriptor and the parent's item id, not the reference list.
	 */
	private static class LinkRelation implements IRelation {
		private final IWorkItem fParent;
		private final LinkRelationshipDescriptor fDescriptor;
		private final List<IReference> fReferences;

		public LinkRelation(IWorkItem parent, LinkRelationshipDescriptor descriptor, List<IReference> references) {
			fParent = parent;
			fDescriptor = descriptor;
			fReferences = references;
		}
		
		public IWorkItem getParent() {
			return fParent;
		}

		public IRelationshipDescriptor getDescriptor() {
			return fDescriptor;
		}

		/**
		 * Resolves each stored reference and keeps only work item handles, so the result can be
		 * shorter than the reference list; references that resolve to anything else are dropped.
		 */
		public List<IWorkItemHandle> getItems() {
			ArrayList<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
			for (IReference reference : fReferences) {
				Object resolved = reference.resolve();
				if (resolved instanceof IWorkItemHandle) {
					handles.add((IWorkItemHandle)resolved);
				}
			}
			return handles;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((fDescriptor == null) ? 0 : fDescriptor.hashCode());
			result = prime
					* result
					+ ((fParent == null) ? 0 : fParent.getItemId().hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LinkRelation other = (LinkRelation) obj;
			if (fDescriptor == null) {
				if (other.fDescriptor != null)
					return false;
			} else if (!fDescriptor.equals(other.fDescriptor))
				return false;
			if (fParent == null) {
				if (other.fParent != null)
					return false;
			} else if (!fParent.getItemId().equals(other.fParent.getItemId()))
				return false;
			return true;
		}
		
	}
	
	private final boolean fOneWayOnly;
	private final Collection<ILinkType> fLinkTypes;
	/**
	 * Built lazily by getDescriptors or getOneWayDescriptors, whichever runs first; the other then
	 * returns this same list.
	 */
	private List<LinkRelationshipDescriptor> fDescriptors;
	
	/**
	 * Only configured link types will be queried for relations. If no link types are specified
	 * (null), no link types will be queried. If oneWayOnly is set, each non-symmetric link type will
	 * only be traversed from the source endpoint.
	 * 
	 * @param linkTypes configured link types to be queried
	 * @param oneWayOnly whether to traverse each link type in one direction only
	 */
	public LinkRelationProvider(Collection<ILinkType> linkTypes, boolean oneWayOnly) {
		// A null collection becomes an empty set, so no descriptors are built and getRelations
		// returns an empty list.
		fLinkTypes = (linkTypes != null ? linkTypes : Collections.<ILinkType>emptySet());
		fOneWayOnly = oneWayOnly;
	}
	
	/**
	 * With no link type specified, all known link types will be queried.
	 */
	public LinkRelationProvider() {
		fLinkTypes = ILinkTypeRegistry.INSTANCE.allEntries();
		fOneWayOnly = false;
	}

	public List<IRelation> getRelations(Object parent, IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// All 10 ticks go to the sub-monitor that resolves references; the descriptor loop
			// reports no work.
			monitor.beginTask(Messages.LinkRelationProvider_FETCHING_RELATIONS, 10);
			List<IRelation> relations = new LinkedList<IRelation>();
			List<LinkRelationshipDescriptor> linkRelationships;
			if (fOneWayOnly) {
				linkRelationships = getOneWayDescriptors();
			} else {
				linkRelationships = getDescriptors();
			}
			
			if (!linkRelationships.isEmpty()) {
				IWorkItem parentWorkItem = null;
				// A parent that is neither a ResolvedWorkItem nor an IWorkItem yields no
				// relations.
				if (parent instanceof ResolvedWorkItem) {
					parentWorkItem = ((ResolvedWorkItem) parent).getWorkItem();
				} else if (parent instanceof IWorkItem) {
					parentWorkItem = (IWorkItem) parent;
				}
				if (parentWorkItem != null) {
					// References are resolved through the client library of the parent's own
					// repository, in one call that serves all descriptors.
					ITeamRepository repository = (ITeamRepository) parentWorkItem.getOrigin();
					IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
					IWorkItemReferences references = workItemClient.resolveWorkItemReferences(parentWorkItem, new SubProgressMonitor(monitor, 10));
					for (LinkRelationshipDescriptor linkDescriptor : linkRelationships) {
						// On cancel, the relations gathered so far are returned, and the finally
						// block still ends the monitor.
						if (monitor.isCanceled()) {
							return relations;
						}
						List<IReference> targetReferences = references.getReferences(linkDescriptor.getEndPointDescriptor());
						// An endpoint with no references adds no relation.
						if (!targetReferences.isEmpty()) {
							relations.add(new LinkRelation(parentWorkItem, linkDescriptor, targetReferences));
						}
					}
				}
			}
			
			return relations;
		} finally {
			monitor.done();
		}
	}

	/**
	 * For each non-symmetric type, adds the source endpoint when it refers to work items and the
	 * target endpoint also does or is absent. For every type, adds the target endpoint under the
	 * mirrored test. A symmetric type therefore gives at most its target endpoint, and a
	 * non-symmetric one up to two endpoints.
	 */
	public synchronized List<LinkRelationshipDescriptor> getDescriptors() {
		if (fDescriptors == null) {
			List<LinkRelationshipDescriptor> descriptors = new LinkedList<LinkRelationshipDescriptor>();
			for (ILinkType linkType : fLinkTypes) {
				if (!WorkItemLinkTypes.isSymmetric(linkType)) {
					if (acceptLinkType(linkType.getSourceEndPointDescriptor(), false) && acceptLinkType(linkType.getTargetEndPointDescriptor(), true)) {
						descriptors.add(new LinkRelationshipDescriptor(linkType.getSourceEndPointDescriptor()));
					}
				}
				if (acceptLinkType(linkType.getTargetEndPointDescriptor(), false) && acceptLinkType(linkType.getSourceEndPointDescriptor(), true)) {
					descriptors.add(new LinkRelationshipDescriptor(linkType.getTargetEndPointDescriptor()));
				}
			}
			fDescriptors = descriptors;
		}
		return fDescriptors;
	}

	/**
	 * Adds one endpoint per link type without the work-item check: the target endpoint for
	 * symmetric types and the source endpoint otherwise.
	 */
	private synchronized List<LinkRelationshipDescriptor> getOneWayDescriptors() {
		if (fDescriptors == null) {
			List<LinkRelationshipDescriptor> descriptors = new LinkedList<LinkRelationshipDescriptor>();
			for (ILinkType linkType : fLinkTypes) {
				if (WorkItemLinkTypes.isSymmetric(linkType)) {
					descriptors.add(new LinkRelationshipDescriptor(linkType.getTargetEndPointDescriptor()));
				} else {
					descriptors.add(new LinkRelationshipDescriptor(linkType.getSourceEndPointDescriptor()));
				}
			}
			fDescriptors = descriptors;
		}
		return fDescriptors;
	}

	/**
	 * True only when the endpoint refers to the work item type, matched by both name and namespace
	 * URI. A null endpoint returns acceptNull, and an endpoint with no referenced type is
	 * rejected.
	 */
	private boolean acceptLinkType(IEndPointDescriptor descriptor, boolean acceptNull) {
		if (descriptor == null) {
			return acceptNull;
		}
		IItemType referencedType = descriptor.getReferencedItemType();
		if (referencedType == null) {
			return false;
		}
		if (IWorkItem.ITEM_TYPE.getName().equals(referencedType.getName()) && IWorkItem.ITEM_TYPE.getNamespaceURI().equals(referencedType.getNamespaceURI())) {
			return true;
		}
		return false;
	}
}
