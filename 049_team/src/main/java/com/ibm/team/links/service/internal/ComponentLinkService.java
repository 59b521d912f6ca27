/*
 * Wraps another ILinkService for one component, letting it save and delete links only after a
 * ConstraintChecker has approved each affected link type, and passing every find and follow call
 * through to the wrapped service with no check. The constructor captures the wrapped service, the
 * component id and two repository services taken from the prerequisite map, and builds the
 * checker, which keeps per-type results for the life of this instance. Each mutating method runs
 * its check first and calls the wrapped service only if no exception was thrown, so a denied
 * request never reaches the wrapped service.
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
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Map;

/**
 * A link service that is specific to a given component.
 * Saves and deletes are checked against the link type's constraints:
 * links of a constrained link type may only be modified by the component
 * that defines the link type. All queries are passed on to the delegate.
 */
public class ComponentLinkService implements ILinkService
{
    /**
     * The wrapped service that performs every real save, delete and query; the constructor rejects
     * null, so later calls use it without further checks.
     */
    private final ILinkService delegate;

    /** The service library handed out by {@link #getServiceLibrary(Class)}. */
    private final ILinkServiceLibrary linkServiceLibrary;

    /**
     * Used only by deleteAuditableLink, where the checker fetches the complete link by item id
     * just to read its link type id.
     */
    private final IRepositoryItemService repoSvc;

    /**
     * Used only by deleteAuditableLinks, where the checker runs paged data queries to collect the
     * link type ids of the handles.
     */
    private final IQueryService querySvc;

    /**
     * Holds this component's id and caches a message per link type id (empty when allowed), so
     * repeated checks of a type can skip the registry lookup.
     */
    private final ConstraintChecker checker;

    /**
     * Initializes a new instance of this component link service.
     *
     * @param delegate The OSGi instance of the service that the component wants
     *            to securely use. Can't be <code>null</code>.
     * @param prerequisiteServices Prerequisite services on which the delegate service relies. Can't be <code>null</code>.
     * @param componentId The id of the component that owns this instance. Can't be <code>null</code>.
     */
    public ComponentLinkService(ILinkService delegate, Map<String, Object> prerequisiteServices, String componentId)
    {
        // A null delegate is rejected with a generic message that points to the logs rather than
        // naming the argument.
        if (delegate == null)
        {
            throw new IllegalArgumentException("Failed to initialize link service - check server logs"); //$NON-NLS-1$
        }

        // A non-null id matters here: the checker treats a null id as a remote client and refuses
        // every constrained type that names a defining component.
        if (componentId == null)
        {
            throw new IllegalArgumentException("componentId must not be null"); //$NON-NLS-1$
        }

        this.delegate = delegate;
        // The library is built around this wrapper, not the delegate, and getServiceLibrary
        // returns it for every requested interface.
        this.linkServiceLibrary = new AuditableLinkServiceLibrary(this);

        // pre-fetch the component services we need
        this.repoSvc = (IRepositoryItemService) prerequisiteServices.get(IRepositoryItemService.class.getCanonicalName());
        // Both services are looked up by the interface's canonical class name, so the prerequisite
        // map must use those keys; an absent key leaves the field null.
        this.querySvc = (IQueryService) prerequisiteServices.get(IQueryService.class.getCanonicalName());

        // create a ConstraintChecker that we can use
        this.checker = new ConstraintChecker(componentId);
    }

    /** @see ILinkService#deleteAuditableLink(ILink) */
    public void deleteAuditableLink(ILink link) throws TeamRepositoryException
    {
        // Deletion passes false for mustBeRegistered, so a link whose type is not in the registry
        // can still be deleted.
        checker.checkComponentPermission(link.getItemId(), repoSvc, false);
        this.delegate.deleteAuditableLink(link);
    }

    /** @see ILinkService#deleteAuditableLinks(ILinkHandle[]) */
    public void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException
    {
        // The checker reads the types of the handles in batches of 50 and checks each distinct
        // type once; any denial throws before the delegate is called, so none of the links is
        // passed on for deletion.
        checker.checkComponentPermission(links, querySvc, false);
        this.delegate.deleteAuditableLinks(links);
    }

    /** @see ILinkService#saveAuditableLink(ILink) */
    public void saveAuditableLink(ILink link) throws TeamRepositoryException
    {
        final String linkTypeId = link.getLinkTypeId();
        // Saving passes true, so a type id unknown to the registry makes the checker throw
        // InternalRepositoryException instead of allowing the save.
        checker.checkComponentPermission(linkTypeId, true);
        this.delegate.saveAuditableLink(link);
    }

    /** @see ILinkService#saveAuditableLinks(ILink[]) */
    public void saveAuditableLinks(ILink[] links) throws TeamRepositoryException
    {
        // Remembers the previous link's type so a run of links of one type is checked once; for
        // example types A, A, B, A give three checks (A, B, A), and the checker's cache makes the
        // repeated A cheap.
        String lastLinkTypeId = null;
        for (int i = 0; i < links.length; i++)
        {
            final ILink link = links[i];
            final String linkTypeId = link.getLinkTypeId();
            // On the first link lastLinkTypeId is null, so equals returns false and the first type
            // is always checked.
            if (!linkTypeId.equals(lastLinkTypeId))
            {
                checker.checkComponentPermission(linkTypeId, true);
                lastLinkTypeId = linkTypeId;
            }
        }
        // Called only after every link's type has passed; one denied type throws and no link in
        // the array is handed to the delegate.
        this.delegate.saveAuditableLinks(links);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinks(java.lang.String[], boolean,
     * com.ibm.team.links.common.IReference[], com.ibm.team.repository.common.IItemType, boolean,
     * com.ibm.team.links.common.IReference[], com.ibm.team.repository.common.IItemType, boolean) */
    @Deprecated
    public ILink[] findAuditableLinks(String[] linkTypeIds, boolean requireSourceAndTarget,
            IReference[] sourceReferences, IItemType sourceItemType, boolean ignoreSourceUriQueryParams,
            IReference[] targetReferences, IItemType targetItemType, boolean ignoreTargetUriQueryParams)
            throws TeamRepositoryException
    {
        // Reads carry no permission check; this deprecated query and the find methods below return
        // the delegate's result unchanged.
        return this.delegate.findAuditableLinks(linkTypeIds, requireSourceAndTarget, sourceReferences, sourceItemType, ignoreSourceUriQueryParams, targetReferences, targetItemType, ignoreTargetUriQueryParams);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByEndpoint(com.ibm.team.links.common.IReference) */
    public Object[] findAuditableLinksByEndpoint(IReference endpoint) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByEndpoint(endpoint);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByNameByEndpoint(java.lang.String,
     * com.ibm.team.links.common.IReference) */
    public Object[] findAuditableLinksByNameByEndpoint(String linkTypeId, IReference endpoint) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByNameByEndpoint(linkTypeId, endpoint);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByNames(java.lang.String[]) */
    public Object[] findAuditableLinksByNames(String[] linkTypeIds) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByNames(linkTypeIds);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByNamesByEndpoint(java.lang.String[],
     * com.ibm.team.links.common.IReference) */
    public Object[] findAuditableLinksByNamesByEndpoint(String[] linkTypeIds, IReference endpoint) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByNamesByEndpoint(linkTypeIds, endpoint);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByNamesByItemType(java.lang.String[],
     * com.ibm.team.repository.common.IItemType) */
    public Object[] findAuditableLinksByNamesByItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByNamesByItemType(linkTypeIds, targetItemType);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByNamesBySource(java.lang.String[],
     * com.ibm.team.links.common.IReference) */
    public Object[] findAuditableLinksByNamesBySource(String[] linkTypeIds, IReference source) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByNamesBySource(linkTypeIds, source);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByNamesBySourceItemType(java.lang.String[],
     * com.ibm.team.repository.common.IItemType) */
    public Object[] findAuditableLinksByNamesBySourceItemType(String[] linkTypeIds, IItemType sourceItemType) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByNamesBySourceItemType(linkTypeIds, sourceItemType);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByNamesByTarget(java.lang.String[],
     * com.ibm.team.links.common.IReference) */
    public Object[] findAuditableLinksByNamesByTarget(String[] linkTypeIds, IReference target) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByNamesByTarget(linkTypeIds, target);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByNamesByTargetItemType(java.lang.String[],
     * com.ibm.team.repository.common.IItemType) */
    public Object[] findAuditableLinksByNamesByTargetItemType(String[] linkTypeIds, IItemType targetItemType) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByNamesByTargetItemType(linkTypeIds, targetItemType);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByReferences(com.ibm.team.links.common.IItemReference[]) */
    public Object[] findAuditableLinksByReferences(IItemReference[] endpoints) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByReferences(endpoints);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksBySource(com.ibm.team.links.common.IReference) */
    public Object[] findAuditableLinksBySource(IReference source) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksBySource(source);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksBySourceByUriQryPrm(com.ibm.team.links.common.IReference,
     * boolean) */
    public Object[] findAuditableLinksBySourceByUriQryPrm(IReference source, boolean ignoreUriQueryParams) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksBySourceByUriQryPrm(source, ignoreUriQueryParams);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findAuditableLinksByTarget(com.ibm.team.links.common.IReference) */
    public Object[] findAuditableLinksByTarget(IReference target) throws TeamRepositoryException
    {
        return this.delegate.findAuditableLinksByTarget(target);
    }

    /** @see com.ibm.team.links.common.service.ILinkService#followLinks(boolean, boolean, java.lang.String[],
     * com.ibm.team.repository.common.IItemHandle[]) */
    @Deprecated
    public ILink[] followLinks(boolean up, boolean down, String[] linkTypeIds, IItemHandle[] initialHandles) throws TeamRepositoryException
    {
        // Link traversal is a read as well, so it is forwarded without consulting the checker.
        return this.delegate.followLinks(up, down, linkTypeIds, initialHandles);
    }

    /** @see com.ibm.team.repository.common.IServiceProvider#getServiceLibrary(java.lang.Class) */
    @SuppressWarnings("unchecked")
	public Object getServiceLibrary(Class interfaceClass)
    {
        // interfaceClass is ignored: every request receives the same library instance created in
        // the constructor.
        return linkServiceLibrary;
    }

    /** @see com.ibm.team.links.common.service.ILinkService#findUnregisteredLinks(java.lang.String) */
    public ILink[] findUnregisteredLinks(String unregisteredLinkTypeId) throws TeamRepositoryException
    {
        // Finding links of an unregistered type also bypasses the checker, unlike saving, which
        // demands a registered type.
        return this.delegate.findUnregisteredLinks(unregisteredLinkTypeId);
    }
}
