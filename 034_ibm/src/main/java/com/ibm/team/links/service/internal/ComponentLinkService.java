/*
 * Wraps another link service and guards every save, delete and archive with a component permission
 * check before passing the call on, while the find, follow, fetch and archiving-flag calls go
 * straight to the wrapped service unchanged. The checker is built from the component id, and the
 * two repository services it needs are pulled from the prerequisite map at construction. A checked
 * call reaches the wrapped service only after its check returns; if the check throws, nothing is
 * forwarded. The service library handed out by getServiceLibrary is built around this instance, so
 * its saves, deletes and archives also pass through these checks.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.Map;

/**
 * Link service that checks component permissions before delegating modifications.
 */
public class ComponentLinkService implements ILinkService
{
    /**
     * Receives every write after its check and every query directly; the constructor rejects null,
     * so it is never null.
     */
    private final ILinkService delegate;
    /**
     * Created once with this instance as its service, so the library's write methods come back
     * here and are checked rather than reaching the delegate directly.
     */
    private final ILinkServiceLibrary linkServiceLibrary;
    /**
     * Used for checks given a single link item id; null if the map had no entry under the
     * canonical name of IRepositoryItemService.
     */
    private final IRepositoryItemService repoSvc;
    /**
     * Used for checks given arrays of link handles; null if the map had no entry under the
     * canonical name of IServerQueryService.
     */
    private final IServerQueryService querySvc;
    private final ConstraintChecker checker;

    /**
     * Throws IllegalArgumentException on a null delegate or component id, and both are tested
     * before any field is set. The prerequisite map is only read here, not kept.
     */
    public ComponentLinkService(ILinkService delegate, 
                                Map<String, Object> prerequisiteServices,
                                String componentId)
    {
        if (delegate == null) {
            throw new IllegalArgumentException("Failed to initialize link service - check server logs");
        }

        if (componentId == null) {
            throw new IllegalArgumentException("componentId must not be null");
        }

        this.delegate = delegate;
        this.linkServiceLibrary = new AuditableLinkServiceLibrary(this);
        this.repoSvc = (IRepositoryItemService) 
        		prerequisiteServices.get(IRepositoryItemService.class.getCanonicalName());
        this.querySvc = (IServerQueryService) 
        		prerequisiteServices.get(IServerQueryService.class.getCanonicalName());
         // Every write check goes through this one checker, so all of them are judged against the
         // component id given here.
         checker = new ConstraintChecker(componentId);                
    }

	@Override
	public void deleteAuditableLink(ILink link) throws TeamRepositoryException {
		// Checked by the link's item id with the repository item service, passing false as the
		// other delete and archive checks do, while the save checks pass true.
		checker.checkComponentPermission(link.getItemId(), repoSvc, false);
		this.delegate.deleteAuditableLink(link);
	}

	@Override
	public void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException {
		// The array form of the check uses the query service, and the whole array is checked
		// before the delegate deletes any of it.
		checker.checkComponentPermission(links, querySvc, false);
		this.delegate.deleteAuditableLinks(links);
	}

	@Override
	public void archiveAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException {
		checker.checkComponentPermission(links, querySvc, false);
		this.delegate.archiveAuditableLinks(links);
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.links.common.service.ILinkService#archiveAuditableLink(com.ibm.team.links.common.ILinkHandle)
	 */
	@Override
	public void archiveAuditableLink(ILinkHandle link)
			throws TeamRepositoryException {
		checker.checkComponentPermission(link.getItemId(), repoSvc, false);
		this.delegate.archiveAuditableLink(link);
	}

	@Override
	public void saveAuditableLink(ILink link) throws TeamRepositoryException
	{
		String linkTypeId = link.getLinkTypeId();
		// Saves are checked by link type id with no repository service; the link's own item id
		// plays no part in the check.
		checker.checkComponentPermission(linkTypeId, true);
		this.delegate.saveAuditableLink(link);
	}
	
	@Override
	public void saveAuditableLinkInTxn(ILink link) throws TeamRepositoryException {
		String linkTypeId = link.getLinkTypeId();
		checker.checkComponentPermission(linkTypeId, true);
		this.delegate.saveAuditableLinkInTxn(link);
		
	}

	@Override
	public void saveAuditableLinks(ILink[] links) throws TeamRepositoryException {
		// Starts as null so the first link always triggers a check, since equals against null is
		// false for a non-null id.
		String lastLinkTypeId = null;

		// check each run of equal link types only once
		for (int i = 0; i < links.length; i++) 
		{
			ILink link = links[i];
			String linkTypeId = link.getLinkTypeId();				

			// Only a change from the previous element triggers a check, so a sorted array costs
			// one check per distinct type; for types [A, A, B, A] checks run for A, B and A again,
			// three in all. Each link's type id must be non-null because equals is called on it.
			// An empty array makes no check and is still passed on.
			if (!linkTypeId.equals(lastLinkTypeId))
			{
				checker.checkComponentPermission(linkTypeId, true);
				lastLinkTypeId = linkTypeId;
			}
		}		

		// Reached only after every check in the loop has returned, so no link in the array is
		// saved if any type fails its check.
		this.delegate.saveAuditableLinks(links);
		
	}

	@Override
	@Deprecated
	public ILink[] findAuditableLinks(String[] linkTypeIds,
			boolean requireSourceAndTarget, IReference[] sourceReferences,
			IItemType sourceItemType, boolean ignoreSourceUriQueryParams,
			IReference[] targetReferences, IItemType targetItemType,
			boolean ignoreTargetUriQueryParams) throws TeamRepositoryException {
		// Queries are not checked; the delegate's results are returned as they are.
		return this.delegate.findAuditableLinks(linkTypeIds, requireSourceAndTarget, sourceReferences, sourceItemType, ignoreSourceUriQueryParams, 
					targetReferences, targetItemType, ignoreTargetUriQueryParams);
	}

	@Override
	public Object[] findAuditableLinksByEndpoint(IReference endpoint)
			throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByEndpoint(endpoint);
	}

	@Override
	public Object[] findAuditableLinksByNameByEndpoint(String linkTypeId,
			IReference endpoint) throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByNameByEndpoint(linkTypeId, endpoint);
	}

	@Override
	public Object[] findAuditableLinksByNames(String[] linkTypeIds)
			throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByNames(linkTypeIds);
	}

	@Override
	public Object[] findAuditableLinksByNamesByEndpoint(String[] linkTypeIds,
			IReference endpoint) throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByNamesByEndpoint(linkTypeIds, endpoint);
	}

	@Override
	public Object[] findAuditableLinksByNamesByItemType(String[] linkTypeIds,
			IItemType targetItemType) throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByNamesByItemType(linkTypeIds, targetItemType);
	}

	@Override
	public Object[] findAuditableLinksByNamesBySource(String[] linkTypeIds,
			IReference source) throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByNamesBySource(linkTypeIds, source);
	}

	@Override
	public Object[] findAuditableLinksByNamesBySourceItemType(String[] linkTypeIds,
			IItemType sourceItemType) throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByNamesBySourceItemType(linkTypeIds, sourceItemType);
	}

	@Override
	public Object[] findAuditableLinksByNamesByTarget(String[] linkTypeIds,
			IReference target) throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByNamesByTarget(linkTypeIds, target);
	}

	@Override
	public Object[] findAuditableLinksByNamesByTargetItemType(
			String[] linkTypeIds, IItemType targetItemType)
			throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByNamesByTargetItemType(linkTypeIds, targetItemType);
	}

	@Override
	public Object[] findAuditableLinksByReferences(IItemReference[] endpoints)
			throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByReferences(endpoints);
	}

	@Override
	public Object[] findAuditableLinksBySource(IReference source)
			throws TeamRepositoryException {
		return this.delegate.findAuditableLinksBySource(source);
	}

	@Override
	public Object[] findAuditableLinksBySourceByUriQryPrm(IReference source,
			boolean ignoreUriQueryParams) throws TeamRepositoryException {
		return this.delegate.findAuditableLinksBySourceByUriQryPrm(source, ignoreUriQueryParams);
	}

	@Override
	public Object[] findAuditableLinksByTarget(IReference target)
			throws TeamRepositoryException {
		return this.delegate.findAuditableLinksByTarget(target);
	}

	@Override
	@Deprecated
	public ILink[] followLinks(boolean up, boolean down, String[] linkTypeIds, IItemHandle[] initialHandles) throws TeamRepositoryException {
		return this.delegate.followLinks(up, down, linkTypeIds, initialHandles);
	}
	
	/**
	 * Returns the same library whatever interface class is asked for, including null.
	 */
	public Object getServiceLibrary(Class interfaceClass) {
		return this.linkServiceLibrary;
	}

	@Override
	public ILink[] findUnregisteredLinks(String unregisteredLinkTypeId)
			throws TeamRepositoryException {
		return this.delegate.findUnregisteredLinks(unregisteredLinkTypeId);
	}

	@Override
	public ILink[] fetchAllLinkStates(IReference source)
			throws TeamRepositoryException {
		return this.delegate.fetchAllLinkStates(source);
	}

	@Override
	public void setAutoLinkArchivingEnabled(boolean enabled) throws TeamRepositoryException {
		this.delegate.setAutoLinkArchivingEnabled(enabled);
	}

	@Override
	public boolean isAutoLinkArchivingEnabled() throws TeamRepositoryException {
		return this.delegate.isAutoLinkArchivingEnabled();
	}

}
