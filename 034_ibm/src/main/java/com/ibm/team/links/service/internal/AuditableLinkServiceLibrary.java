package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.internal.AuditableLinkUtils;
import com.ibm.team.links.common.internal.LinkCollection;
import com.ibm.team.links.common.internal.LinkQueryPage;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

/**
 * Link service library that provides methods for creating, retrieving, and deleting links between
 * items managed by the Jazz Team Repository, delegating to an {@link ILinkService}.
 */
public class AuditableLinkServiceLibrary implements ILinkServiceLibrary {
    
        /**
         * All writes and queries go through this service, so any checks it adds (as
         * ComponentLinkService does) apply to every call made here.
         */
        private ILinkService linkService;

        /**
         * The service is stored as given; a null one fails only at the first call that uses it.
         */
        public AuditableLinkServiceLibrary(ILinkService service) {
            this.linkService = service;
        }

		/*
		 * @see com.ibm.team.links.service.ILinkServiceLibrary#createLink(java.lang.String, com.ibm.team.links.common.IReference, com.ibm.team.links.common.IReference)
		 * @param linkTypeId: the link-type ID of this link
		 * @param source: the source end point of the link
		 * @param target: the target end point of the link
		 */
		@Override
		public ILink createLink(String linkTypeId, IReference source,
				IReference target) throws IllegalArgumentException{
			// Built by AuditableLinkUtils without going through linkService, so creating a link
			// checks no permission. The narrowed throws clause means no checked exception leaves
			// this overload.
			return AuditableLinkUtils.INSTANCE.createLink(linkTypeId, source, target);
		}
		
		/*
		 * @see com.ibm.team.links.service.ILinkServiceLibrary#createLink(java.lang.String, com.ibm.team.links.common.IReference, java.lang.String, com.ibm.team.links.common.IReference)
		 * @param linkTypeId: the link-type ID of this link
		 * @param endPoint1: the first end point of the link
		 * @param endPoint2: the complement end point of the link
		 */
		@Override
		public ILink createLink(String linkTypeId, IReference endPoint1,
				String endPoint2Id, IReference endPoint2)
				throws TeamRepositoryException {
			// As above, the link is built without going through linkService.
			return AuditableLinkUtils.INSTANCE.createLink(linkTypeId, endPoint1, endPoint2Id, endPoint2);
		}

		/*
		 * @see com.ibm.team.links.service.ILinkServiceLibrary#saveLink(com.ibm.team.links.common.ILink)
		 * API: saveAuditableLink
		 */
		@Override
		public void saveLink(ILink link) throws TeamRepositoryException {
			// Goes through linkService, so any check the service applies runs before the link is
			// stored.
			this.linkService.saveAuditableLink(link);
		
		}
		
		/*
		 * @see com.ibm.team.links.service.ILinkServiceLibrary#saveLinks(Collection)
		 */
		@Override
		public void saveLinks(Collection links) throws TeamRepositoryException {
			// The bulk form hands linkService to AuditableLinkUtils, so batches go through the
			// same service as single links.
			AuditableLinkUtils.INSTANCE.saveLinks(links, this.linkService);
		}
		
		/*
		 * API: deleteAuditableLink
		 */
		@Override
		public void deleteLink(ILink link) throws TeamRepositoryException {
			this.linkService.deleteAuditableLink(link);
		}
		
		@Override
		public void deleteLinks(Collection links) throws TeamRepositoryException {
			// Same pattern as saveLinks: the utility works through linkService.
			AuditableLinkUtils.INSTANCE.deleteLinks(links, this.linkService);
		}
		
		/* 
		 * API: archiveAuditableLink
		 */
		@Override
		public void archiveLink(ILink link) throws TeamRepositoryException {
			this.linkService.archiveAuditableLink(link);
		}
		
		@Override
		public void archiveLinks(Collection links) throws TeamRepositoryException {
			// Same pattern as deleteLinks.
			AuditableLinkUtils.INSTANCE.archiveLinks(links, this.linkService);
		}

		/**
		 *  finds the links by source reference
		 *  api: findAuditableLinksBySource
		 */
		@Override
		public ILinkQueryPage findLinksBySource(IReference source)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksBySource(source);
			// Every query wraps the service's result array in a new LinkQueryPage.
			return new LinkQueryPage(result);
		}
		/**
		 *  finds the links by source reference, optionally ignoring URI query parameters
		 *  api: findAuditableLinksBySourceByUriQryPrm
		 */
		@Override
		public ILinkQueryPage findLinksBySource(IReference source, 
					boolean ignoreUriQueryParams)
			throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksBySourceByUriQryPrm(source, ignoreUriQueryParams);
			return new LinkQueryPage(result);
		}

		/**
		 *  finds the links by linkTypeId and source reference
		 *  api: findAuditableLinksByNamesBySource
		 */
		@Override
		public ILinkQueryPage findLinksBySource(String linkTypeId, IReference source)
				throws TeamRepositoryException {
			// A single type ID becomes a one-element array so the multi-type query can be reused;
			// a null ID yields {null}, not a null array.
			Object[] result = linkService.findAuditableLinksByNamesBySource(new String[] {linkTypeId}, source);
			return new LinkQueryPage(result);
		}
		
		/**
		 * find the links by linkTypeIds and source reference
		 * api: findAuditableLinksByNamesBySource
		 */
		@Override
		public ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference source)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByNamesBySource(linkTypeIds, source);
			return new LinkQueryPage(result);
		}
		
		/**
		 * find the links by linkTypeIds and sources
		 * API: findAuditableLinks
		 */
		@Override
		public ILinkQueryPage findLinksBySource(String[] linkTypeIds, IReference[] sources)
				throws TeamRepositoryException {
			// Source-only form of the general query. requireSourceAndTarget is false, there are no
			// item types and no target criteria, and URI query parameters stay significant.
			Object[] result = linkService.findAuditableLinks(linkTypeIds, false, sources, null, false, null, null, false);
			return new LinkQueryPage(result);
		}
		
		/**
		 * find the links by linkTypeIds and target item type
		 * API: findAuditableLinksByNamesByTargetItemType
		 */
		@Override
		public ILinkQueryPage findLinksByTargetItemType(String[] linkTypeIds, IItemType targetItemType)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByNamesByTargetItemType(linkTypeIds, targetItemType);
			return new LinkQueryPage(result);
		}
		
		/**
		 *  find the link that has target matches IReference targetReference
		 *  api: findAuditableLinksByTarget
		 */
		@Override
		public ILinkQueryPage findLinksByTarget(IReference target)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByTarget(target);
			return new LinkQueryPage(result);
		}
		
		/**
		 *  finds the links by target reference, optionally ignoring URI query parameters
		 *  api: findAuditableLinks
		 */
		@Override
		public ILinkQueryPage findLinksByTarget(IReference target, 
				boolean ignoreUriQueryParams)
			throws TeamRepositoryException {
			IReference[] targets = new IReference[] {target};
			// Unlike findLinksBySource with the flag, this uses the general query. Null type IDs
			// match any type, there are no source criteria, and the caller's flag applies to
			// targets only.
			Object[] result = linkService.findAuditableLinks(null, false, null, null, false, targets, null, ignoreUriQueryParams);
			return new LinkQueryPage(result);	
		}
		/**
		 * find the link that has target matches IReference targetReference and with specified linkTypeId	
		 */
		@Override
		public ILinkQueryPage findLinksByTarget(String linkTypeId, IReference target)
				throws TeamRepositoryException {
			// Same one-element wrapping as findLinksBySource(String, IReference).
			Object[] result = linkService.findAuditableLinksByNamesByTarget(new String[] {linkTypeId}, target);
			return new LinkQueryPage(result);
		}
		
		/**
		 * find the link that has target matches IReference targetReference and with linkTypeIds
		 */
		@Override
		public ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference target)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByNamesByTarget(linkTypeIds, target);
			return new LinkQueryPage(result);
		}
		
		@Override
		public ILinkQueryPage findLinksByTarget(String[] linkTypeIds, IReference[] targets)
				throws TeamRepositoryException {
			// Mirror of findLinksBySource(String[], IReference[]), with the references matched
			// against targets.
			Object[] result = linkService.findAuditableLinks(linkTypeIds, false, null, null, false, targets, null, false);
			return new LinkQueryPage(result);
		}
		
		/**
		 * find the links by linkTypeIds and source item type
		 * API: findAuditableLinksByNamesBySourceItemType
		 */
		@Override
		public ILinkQueryPage findLinksBySourceItemType(String[] linkTypeIds,
				IItemType sourceItemType) throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByNamesBySourceItemType(linkTypeIds, sourceItemType);
			return new LinkQueryPage(result);
		}

		/**
		 * find all the links having linkTypeId
		 */
		@Override
		public ILinkQueryPage findLinks(String[] linkTypeIds)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByNames(linkTypeIds);
			return new LinkQueryPage(result);
		}
		
		@Override
		public IReferenceFactory referenceFactory() {
				
			// Returns the shared factory instance, the same for every library.
			return IReferenceFactory.INSTANCE;
		}

		/**
		 * API: findAuditableLinksByEndpoint
		 */
		@Override
		public ILinkQueryPage findLinks(IReference endpoint)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByEndpoint(endpoint);
			return new LinkQueryPage(result);
		}

		/**
		 * API: findAuditableLinksByNameByEndpoint
		 */
		@Override
		public ILinkQueryPage findLinks(String linkTypeId, IReference endpoint)
				throws TeamRepositoryException {
			// Unlike the other single-type overloads, the ID is passed as is rather than wrapped
			// in an array.
			Object[] result = linkService.findAuditableLinksByNameByEndpoint(linkTypeId, endpoint);
			return new LinkQueryPage(result);
		}

		/**
		 * API: findAuditableLinksByNamesByEndpoint
		 */
		@Override
		public ILinkQueryPage findLinks(String[] linkTypeIds, IReference endpoint)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByNamesByEndpoint(linkTypeIds, endpoint);
			return new LinkQueryPage(result);
		}

		/**
		 * API: findAuditableLinksByNamesByItemType
		 */
		@Override
		public ILinkQueryPage findLinksByItemType(String[] linkTypeIds,
				IItemType itemType) throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByNamesByItemType(linkTypeIds, itemType);
			return new LinkQueryPage(result);
		}

		/**
		 * API: findAuditableLinksByReferences	
	 	 */
		@Override
		public ILinkQueryPage findLinks(IItemReference[] endpoints)
				throws TeamRepositoryException {
			Object[] result = linkService.findAuditableLinksByReferences(endpoints);
			return new LinkQueryPage(result);
		}

		/**
		 * API: findUnregisteredLinks
		 */
		@Override
		public ILinkCollection findUnregisteredLinks(
				String unregisteredLinkTypeId) throws TeamRepositoryException {
			ILink[] links = linkService.findUnregisteredLinks(unregisteredLinkTypeId);
			// Unregistered links come back as a LinkCollection, not a query page.
			return new LinkCollection(links, true);
		}

		/**
		 * @see com.ibm.team.links.service.ILinkServiceLibrary#findLinks(java.lang.String[], boolean, com.ibm.team.links.common.IReference[], com.ibm.team.repository.common.IItemType, boolean, com.ibm.team.links.common.IReference[], com.ibm.team.repository.common.IItemType, boolean)
		 * API: findAuditableLinks	
	 	 */
		@Override
		public ILinkQueryPage findLinks(String[] linkTypeIds,
				boolean requireSourceAndTarget, IReference[] sourceReferences,
				IItemType sourceItemType, boolean ignoreSourceUriQueryParams,
				IReference[] targetReferences, IItemType targetItemType,
				boolean ignoreTargetUriQueryParams)
				throws TeamRepositoryException {
			// This result is an ILink[] and is wrapped the same way as the Object[] results of the
			// other queries.
			ILink[] links = linkService.findAuditableLinks(linkTypeIds, requireSourceAndTarget, sourceReferences, 
						sourceItemType, ignoreSourceUriQueryParams, targetReferences, targetItemType, 
						ignoreTargetUriQueryParams);
			LinkQueryPage page = new LinkQueryPage(links);
			return page;
		}
		
		/**
		 * @see com.ibm.team.links.service.ILinkServiceLibrary#followLinks
		 */
		@Override
		public ILinkQueryPage followLinks(boolean up,
				boolean down, String[] linkTypeIds, IItemHandle[] initialHandles)
				throws TeamRepositoryException {
			// The flags pass through unchanged. Per the interface, up yields source-side items and
			// down yields target-side items, and both may be set at once.
			ILink[] links = linkService.followLinks(up, down, linkTypeIds, initialHandles);
			LinkQueryPage page = new LinkQueryPage(links);
			return page;
		}

		@Override
		public ILinkQueryPage findAllLinkStates(IReference endPoint)
				throws TeamRepositoryException {
			// Per the interface, endPoint may be either end of a link, although the service method
			// names its parameter source.
			ILink[] links = linkService.fetchAllLinkStates(endPoint);
			LinkQueryPage page = new LinkQueryPage(links);
			return page;
		}

		@Override
		public void setAutoLinkArchivingEnabled(boolean enabled)
				throws TeamRepositoryException {
			// No state is kept here; the flag is read and written only through linkService.
			linkService.setAutoLinkArchivingEnabled(enabled);
		}
		
		@Override
		public boolean isAutoLinkArchivingEnabled()
				throws TeamRepositoryException {
			return linkService.isAutoLinkArchivingEnabled();
		}

}
