/*
 * Builds, saves, finds and deletes links whose source is a URI reference made from a selector
 * string and whose target is a work item, and also looks up work items, saved queries and
 * repositories. The usual path is that createLink or createLinks build unsaved links, and
 * saveLinks then persists those the server does not already hold. removeLinks deletes links, and
 * the findLinksBy* methods query the link manager by source, target or extra info. LinkOp gathers
 * removals and additions and applies them in its commit method. Most methods find the repository
 * from an item handle's origin and log it in on demand through getRepo. They wrap their work in
 * beginTask and a done call inside finally on the given Eclipse progress monitor.
 */
package com.ibm.team.connector.ccbridge.client;

import com.ibm.team.connector.ccbridge.common.ClearCaseWorkItemLink;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopy;
import com.ibm.team.workitem.client.query.IQueryDescriptorWorkingCopyManager;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.StatusVariable;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class ClearCaseWorkItemOps {
    /**
     * Path marker of a web UI URI. With ACTION_RUNSAVEDQUERY it lets getQueryDescriptorHandleByURI
     * and getRepoByQueryURI recognise a saved-query link, and getRepoByQueryURI cuts the
     * repository URI just after the slash that starts this marker.
     */
    private final static String WEB_NS = "/web/"; //$NON-NLS-1$
    /**
     * Text that must appear in the URI fragment, beside the /web/ path, for a URI to be treated as
     * a saved-query link.
     */
    private final static String ACTION_RUNSAVEDQUERY = "action=com.ibm.team.workitem.runSavedQuery";  //$NON-NLS-1$

    /**
     * Public and mutable. trimComment caps link source comments at this many characters, and three
     * of them go to the ellipsis when a name is cut.
     */
    public static int MAX_COMMENT_LEN = 128;

    /**
     * Builds a link in memory and does not save it; saveLinks or LinkOp.commit must persist it.
     * The source is the parsed selector URI, with the trimmed friendly name as its comment and
     * extraInfo as its extra info. The target references the work item. A selector that is not a
     * valid URI throws URISyntaxException before any link is made.
     */
    public static ILink createLink(String universalSel, String friendlyName, ClearCaseWorkItemLink linkType,
                                    String extraInfo, IWorkItemHandle workItemHandle, IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {
        // getRepo logs the work item's repository in if needed, so a link manager can be taken
        // from it.
        ITeamRepository repo = getRepo(workItemHandle);
        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);

        // One unit of work, and getWorkItemID reports into this same monitor while it connects a
        // working copy.
        monitor.beginTask(Messages.ClearCaseWorkItemOps_ACTION_CREATE_A_LINK, 1);
        try {
            IReference sourceRef = IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(universalSel),
                    trimComment(friendlyName), extraInfo);

            // Add the work item ID as extra info of the target reference
            String workItemID = getWorkItemID(workItemHandle, monitor);
            IReference targetRef;

            // getWorkItemID yields null when the repository has no work item client. In that case
            // the target reference carries no work item number as extra info.
            if (workItemID != null)
                targetRef = linkManager.referenceFactory().createReferenceToItem(workItemHandle, "", workItemID);
            else
                targetRef = linkManager.referenceFactory().createReferenceToItem(workItemHandle);
            // The link type id is the string form of linkType, the same id the find methods use to
            // filter links.
            return linkManager.createLink(linkType.toString(), sourceRef, targetRef);
        } finally {
            monitor.done();
        }
    }

    /**
     * Same as the full overload with no extra info on the source reference.
     */
    public static ILink createLink(String universalSel, String friendlyName, ClearCaseWorkItemLink linkType,
                                   IWorkItemHandle workItemHandle, IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {
        return createLink(universalSel, friendlyName, linkType, null, workItemHandle, monitor);
    }

    /**
     * Builds one unsaved link per handle, in array order, each with a one-unit sub-monitor.
     * Duplicate handles give duplicate links, because nothing is deduplicated here. An empty array
     * returns an immutable empty set before the monitor is started.
     */
    public static Collection<ILink> createLinks(String universalSel, String friendlyName,
                                                ClearCaseWorkItemLink linkType, String extraInfo,
                                                IWorkItemHandle[] workItemHandles, IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {
        if (workItemHandles.length == 0) {
            return Collections.emptySet();
        }
        List<ILink> links = new ArrayList<ILink>(workItemHandles.length);
        monitor.beginTask(Messages.ClearCaseWorkItemOps_ACTION_CREATE_LINKS, workItemHandles.length);

        try {
            for (IWorkItemHandle workItemHandle : workItemHandles) {
                links.add(createLink(universalSel, friendlyName, linkType, extraInfo, workItemHandle,
                        new SubProgressMonitor(monitor, 1)));
            }
            return links;
        } finally {
            monitor.done();
        }
    }

    /**
     * Persists the links that do not already exist on the server. The work total is twice the link
     * count: one unit per link for its existence check, then one block of links.size() units for
     * the save. An empty collection still begins and ends the task.
     */
    public static void saveLinks(Collection<ILink> links, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.ClearCaseWorkItemOps_ACTION_SAVE_LINKS, links.size() * 2);

        try {
            if (links.isEmpty()) {
                return;
            }

            // Takes the repository from the first link's target work item, so all links are
            // expected to target the same repository.
            ITeamRepository repo = getRepo((IItemHandle) links.iterator().next().getTargetRef().resolve());
            ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);

            List<ILink> newLinks = new ArrayList<ILink>();
            for (ILink link : links) {
                // Each check is its own server query through linkExists. It matches by source,
                // link type and target item id, so saving the same links twice adds no copies.
                if (!linkExists(link, new SubProgressMonitor(monitor, 1)))
                    newLinks.add(link);
            }

            // When every link already exists, no save call is made and that part of the monitor's
            // work is never reported.
            if (!newLinks.isEmpty())
                linkManager.saveLinks(newLinks, new SubProgressMonitor(monitor, links.size()));
        } finally {
            monitor.done();
        }
    }

    /**
     * Deletes the given links through the link manager of the repository that the first link's
     * target lives in. The monitor goes straight to deleteLinks with no beginTask here. An empty
     * collection returns without touching the monitor.
     */
    public static void removeLinks(Collection<ILink> links, IProgressMonitor monitor) throws TeamRepositoryException {
        if (links.isEmpty()) {
            return;
        }

        ITeamRepository repo = getRepo((IItemHandle) links.iterator().next().getTargetRef().resolve());
        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);

        linkManager.deleteLinks(links, monitor);
    }

    /**
     * Deletes the links of one type from one selector whose targets are among the given work
     * items. Example: if the selector links to A, B and C, and workItemsToRemove is {B, D}, only
     * the link to B is deleted and D is ignored. Two units of work cover the lookup and the
     * delete.
     */
    public static void removeLinks(String universalSel, ClearCaseWorkItemLink linkType,
                                   Collection<? extends IWorkItemHandle> workItemsToRemove, IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {

        monitor.beginTask(Messages.ClearCaseWorkItemOps_ACTION_REMOVE_LINKS, 2);

        try {
            if (workItemsToRemove.isEmpty()) {
                return;
            }

            // The first handle decides the repository for the whole lookup.
            ITeamRepository repo = getRepo((IItemHandle) workItemsToRemove.iterator().next());

            // Targets are matched by item UUID rather than handle identity, so handles from
            // different fetches of the same work item still match.
            Collection<UUID> workItemUUIDs = new ArrayList<UUID>();
            for (IWorkItemHandle workItem : workItemsToRemove) {
                workItemUUIDs.add(workItem.getItemId());
            }

            Collection<ILink> linksToRemove = new ArrayList<ILink>(workItemsToRemove.size());
            // Finds every link of this type from the selector, then keeps those whose resolved
            // target is in the UUID list.
            for (ILink link : findLinksBySource(universalSel, linkType, repo, new SubProgressMonitor(monitor, 1))) {
                IWorkItemHandle workItemHandle = (IWorkItemHandle) link.getTargetRef().resolve();
                if (workItemUUIDs.contains(workItemHandle.getItemId())) {
                    linksToRemove.add(link);
                }
            }
            removeLinks(linksToRemove, new SubProgressMonitor(monitor, 1));

        } finally {
            monitor.done();
        }
    }

    /**
     * Parses the selector into a URI reference with no comment and finds links of this type from
     * it. repo is typed Object and cast to ITeamRepository. A null repo throws
     * IllegalStateException, and a repository that is logged out is logged in first.
     */
    public static Collection<ILink> findLinksBySource(String universalSel, ClearCaseWorkItemLink linkType,
                                                      Object repo, IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {
        return findWorkItemLinks(IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(universalSel)), linkType,
                (ITeamRepository) repo, monitor);
    }

    /**
     * Finds links of this type that point at the work item, in the repository given by the
     * handle's origin. A handle without an origin throws IllegalStateException.
     */
    public static Collection<ILink> findLinksByTarget(IWorkItemHandle workItemHandle, ClearCaseWorkItemLink linkType,
                                                      IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {
        return findWorkItemLinks(workItemHandle, linkType, monitor);
    }

    /***************************************************************************
     * For each resource, collect the work items its links point to. In the end
     * <b>remove</b> all links whose work item is <b>not</b> linked from all of
     * the provided resources.
     *
     * @param universalSels The resources to intersect the links for.
     * @param links The links of all resources; in the end only the intersection is kept.
     */
    public static void computeIntersection(Collection<String> universalSels, Collection<ILink> links,
                                           IProgressMonitor monitor) {
        // One unit of work per selector.
        monitor.beginTask(Messages.ClearCaseWorkItemOps_ACTION_FIND_LINKS_FOR_RESOURCES, universalSels.size());
        try {
            // Nothing to intersect
            if (links.isEmpty() || universalSels.isEmpty()) {
                return;
            }

            // Each link is keyed to its target's item UUID. Removing entries from this map's
            // values view later removes the matching links.
            Map<ILink, UUID> linkMap = new HashMap<ILink, UUID>();
            for (ILink link : links) {
                linkMap.put(link, ((IItemHandle) link.getTargetRef().resolve()).getItemId());
            }

            // Example: with selectors s1 and s2 and links s1→A, s1→B and s2→B, s1 yields {A, B}
            // and keeps all three. s2 yields {B} and drops s1→A, so s1→B and s2→B remain.
            for (String sel : universalSels) {
                Set<UUID> uuids = new HashSet<UUID>();

                for (ILink link : links) {
                    // The selector is matched by exact string equality with the source reference's
                    // URI, so a differently encoded form of the same URI does not match.
                    if (link.getSourceRef().createURI().toString().equals(sel)) {
                        UUID uuid = ((IItemHandle) link.getTargetRef().resolve()).getItemId();
                        uuids.add(uuid);
                    }
                }

                // Removes every map entry whose target UUID is not linked from this selector. A
                // selector with no links at all therefore empties the map.
                linkMap.values().retainAll(uuids);

                monitor.worked(1);
            }

            // Changes the caller's collection in place, so it must support retainAll. Map keys are
            // compared by ILink equality.
            links.retainAll(linkMap.keySet());
        } finally {
            monitor.done();
        }
    }

    /*************************************************************************
     * Find all links in the repository that have an extra info section
     * that contains the given value.
     *
     * @param extraInfo The extra info string to find links by.
     * @param monitor The progress monitor to use.
     * @return The found links.
     * @throws TeamRepositoryException If there is a problem finding the links.
     ************************************************************************/
    public static Collection<ILink> findLinksByExtraInfo(String extraInfo, ClearCaseWorkItemLink linkType, Object repo, IProgressMonitor monitor) throws TeamRepositoryException {
        if (repo == null)
            throw new IllegalStateException("Not logged in");
        ITeamRepository repository = (ITeamRepository) repo;
        ILinkManager linkManager = (ILinkManager) repository.getClientLibrary(ILinkManager.class);

        // Loads every link of this type reachable from the repository, then filters them locally.
        // The cost grows with the total number of such links, not with the number of matches.
        Collection<ILink> links = linkManager.findLinks(new String[] { linkType.toString() }, monitor)
                .getAllLinksFromHereOn().getLinksById(linkType.toString());
        List<ILink> foundLinks = new ArrayList<ILink>();
        for (ILink link : links) {
            String sourceExtraInfo = link.getSourceRef().getExtraInfo();
            // A substring match, so searching for "12" also finds extra info "123". Links whose
            // source has no extra info are skipped.
            if(sourceExtraInfo != null && sourceExtraInfo.indexOf(extraInfo) != -1)
                foundLinks.add(link);
        }

        return foundLinks;
    }

    /***************************************************************************
     * Find the work items by their URIs.
     *
     * @param uris The URIs to find the work items for.
     * @return The work items.
     */
    public static List<IWorkItemHandle> findWorkItemsByURIs(List<URI> uris, IProgressMonitor monitor)
            throws TeamRepositoryException {
        List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
        monitor.beginTask(Messages.ClearCaseWorkItemOps_ACTION_FIND_WORK_ITEMS_BY_URIS, uris.size());
        try {
            // Each URI is resolved with its own one-unit sub-monitor. Results that are not work
            // item handles, including null, are dropped, so the returned list keeps input order
            // but may be shorter.
            for (URI uri : uris) {
                Object obj = com.ibm.team.workitem.client.URIService.resolveObject(uri, new SubProgressMonitor(monitor, 1));
                if (obj instanceof IWorkItemHandle)
                    handles.add((IWorkItemHandle) obj);
            }
        } finally {
            monitor.done();
        }
        return handles;
    }

    /***************************************************************************
     * Get the query descriptor handle by query URI.
     *
     * @param queryUri The URI for the query descriptor
     * @return The handle to the query descriptor
     * @throws TeamRepositoryException
     * @throws URISyntaxException
     */
    public static IQueryDescriptorHandle getQueryDescriptorHandleByURI(String queryUri)
            throws TeamRepositoryException, URISyntaxException {
        IQueryDescriptorHandle handle = null;
        URI  uri = new URI(queryUri);

        // The first attempt resolves the URI directly as an item location. The web-URI branch
        // below handles links that do not resolve to a query descriptor.
        IItemHandle obj = com.ibm.team.workitem.client.URIService.resolveItemHandle(uri);

        // Check if it is a query descriptor handle
        if (obj instanceof IQueryDescriptorHandle) {
            handle = (IQueryDescriptorHandle) obj;
        } else if (uri.getPath().contains(WEB_NS) && uri.getFragment().contains(ACTION_RUNSAVEDQUERY)) {
            // It is a URI which points to a saved query on the server
            ITeamRepository repo = (ITeamRepository)getRepoByQueryURI(queryUri);
            // The fragment is split into &-separated name=value pairs, and only the "id" pair is
            // used. Pairs without exactly one '=' are skipped. If several id pairs appear, the
            // last one that yields a handle wins.
            String[] fragmentProps = uri.getFragment().split("&"); //$NON-NLS-1$
            for (String prop : fragmentProps) {
                String[] nameValuePair = prop.split("="); //$NON-NLS-1$

                if (nameValuePair.length == 2) {
                    if (nameValuePair[0].equals("id")) { //$NON-NLS-1$
                        String id = nameValuePair[1];
                        // The handle is built locally, bound to the repository derived from the
                        // URI, with no state id. Nothing is fetched from the server here.
                        obj = IQueryDescriptor.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(id), null);
                        if (obj instanceof IQueryDescriptorHandle) {
                            handle = (IQueryDescriptorHandle) obj;
                        }
                    }
                }
            }
        }

        // A URI that neither resolves to a query descriptor nor carries a usable saved-query id
        // gives IllegalArgumentException naming the URI.
        if (handle == null) {
            throw new IllegalArgumentException(
                    NLS.bind(Messages.ClearCaseWorkItemOps_ERROR_FAILED_TO_FIND_QUERY,
                            uri.toString()));
        }
        return handle;
    }

    /***************************************************************************
     * Get the query expression for the designated query descriptor handle
     *
     * @param handle The handle to the query descriptor
     * @param monitor The progress monitor
     * @throws Exception
     */
    public static Expression getQueryExpression(IQueryDescriptorHandle handle, IProgressMonitor monitor)
            throws Exception {
        Expression result = null;
        // The repository comes from the handle's origin, so the handle must be bound to a
        // repository.
        ITeamRepository repo = (ITeamRepository)handle.getOrigin();
        IQueryClient client = (IQueryClient)repo.getClientLibrary(IQueryClient.class);
        IQueryDescriptorWorkingCopyManager mgr = client.getWorkingCopyManager();

        // A working copy can only be read after connect. The finally block disconnects it so the
        // manager drops the copy even when reading fails.
        mgr.connect(handle, monitor);
        try {
            IQueryDescriptorWorkingCopy descCopy = mgr.getWorkingCopy(handle);
            IQueryDescriptor desc = descCopy.getQueryDescriptor();
            result = desc.getExpression();
        } finally {
            mgr.disconnect(handle);
        }
        return result;
    }

    /***************************************************************************
     * Get the default query
     *
     * @param projectArea
     * @param monitor
     * @return the default query expression
     */
    public static Expression getDefaultQueryExpression(IProjectAreaHandle projectArea, IProgressMonitor monitor)
            throws Exception {
        // The repository from the project area's origin supplies the auditable client and the
        // logged-in contributor used below.
        ITeamRepository repo = (ITeamRepository) projectArea.getOrigin();
        IAuditableClient aClient = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);

        // Attribute: state
        AttributeOperation operator = AttributeOperation.EQUALS;
        // State and owner attributes are looked up per project area, because queryable attribute
        // definitions belong to a project area.
        IQueryableAttribute stateAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(
                projectArea, IWorkItem.STATE_PROPERTY, aClient, monitor);

        // State is compared with a status variable rather than a fixed state id. The argument 5 is
        // passed through to StatusVariable as given.
        VariableAttributeExpression expression = new VariableAttributeExpression(stateAttribute, operator,
                new StatusVariable(5));

        IQueryableAttribute ownerAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(
                projectArea, IWorkItem.OWNER_PROPERTY, aClient, monitor);
        // The owner must equal the contributor logged in to this repository at the time the
        // expression is built.
        AttributeExpression ownerExpression = new AttributeExpression(ownerAttribute, operator,
                repo.loggedInContributor());

        // Combines the state and owner conditions into one Term with the two expressions as
        // operands.
        return new Term(0, new Expression[] { expression, ownerExpression });
    }

    /***************************************************************************
     * Find the work items for the given links.
     *
     * @param links The links.
     * @param monitor The progress monitor to use.
     * @return work items or an empty collection if none found.
     * @throws TeamRepositoryException If there is a problem finding the work items.
     */
    public static Collection<IWorkItem> findWorkItems(Collection<ILink> links, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The keys of findWorkItemHandles' map are used, so several links to the same work item
        // lead to one fetch.
        Collection<IWorkItemHandle> workItemHandles = findWorkItemHandles(links).keySet();
        Set<IWorkItem> workItems = new HashSet<IWorkItem>();

        if (!workItemHandles.isEmpty()) {
            ITeamRepository repo = getRepo(workItemHandles.iterator().next());
            // One batch fetch for all handles, through the repository of the first handle. Entries
            // that come back null are skipped below, and the result is a HashSet with no defined
            // order.
            List<IWorkItem> items = repo.itemManager().fetchCompleteItems(
                    new ArrayList<IWorkItemHandle>(workItemHandles), 0, monitor);

            for (IWorkItem item : items) {
                if(item != null)
                    workItems.add(item);
            }

        }
        return workItems;
    }

    /***************************************************************************
     * Find the work item handles for the given links.
     *
     * The links must all belong to the same repository.
     *
     * @param links The links.
     * @return work item handles or an empty map if none found.
     * @throws TeamRepositoryException If there is a problem finding the work
     *             items.
     */
    public static Map<IWorkItemHandle, ILink> findWorkItemHandles(Collection<ILink> links)
            throws TeamRepositoryException {
        if (links.isEmpty()) {
            return Collections.emptyMap();
        }

        ILink next = links.iterator().next();
        // getRepo logs the repository in if needed. It uses the link's own origin and falls back
        // to the origin of the link's target.
        ITeamRepository repo = getRepo(next);

        if (repo == null) {
            repo = getRepo((IItemHandle) next.getTargetRef().resolve());
        }

        Map<IWorkItemHandle, ILink> workItemHandles = new HashMap<IWorkItemHandle, ILink>();
        for (ILink link : links) {
            // Keyed by target handle, so when several links point at the same work item, only the
            // last of them stays in the map.
            workItemHandles.put((IWorkItemHandle) link.getTargetRef().resolve(), link);
        }

        return workItemHandles;
    }

    /*************************************************************************
     * Get the URI for a work item.
     *
     * @param handle
     *            A work item handle.
     * @return
     * @throws TeamRepositoryException
     */
    public static URI getWorkItemURI(IWorkItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        URI uri = null;
        // Returns null when the repository has no work item client. Otherwise it connects a
        // temporary working copy to the current state with the small profile.
        ITeamRepository repo = (ITeamRepository) handle.getOrigin();
        IWorkItemClient client = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
        if (client != null) {
            IWorkItemWorkingCopyManager mgr = client.createWorkingCopyManager(ClearCaseWorkItemOps.class.getName(),
                    false);

            mgr.connectCurrent(handle, IWorkItem.SMALL_PROFILE, monitor);
            try {
                WorkItemWorkingCopy copy = mgr.getWorkingCopy(handle);
                IWorkItem workItem = copy.getWorkItem();
                // Builds a named location for the work item in its repository and turns it into an
                // absolute URI.
                Location location = Location.namedLocation(workItem, repo.getRepositoryURI());
                uri = location.toAbsoluteUri();
            } finally {
                // Disconnecting and disposing the temporary manager frees its working copy on
                // success and on failure alike.
                mgr.disconnect(handle);
                mgr.dispose();
            }
        }
        return uri;
    }

    /*************************************************************************
     * Get the ID for a work item.
     *
     * @param handle
     *            A work item handle.
     * @return
     * @throws TeamRepositoryException
     */
    public static String getWorkItemID(IWorkItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        String id = null;
        // Uses the same temporary working copy pattern as getWorkItemURI. The ID is the work
        // item's number as a decimal string, or null when there is no work item client.
        IWorkItemClient client = (IWorkItemClient) ((ITeamRepository) handle.getOrigin()).getClientLibrary(IWorkItemClient.class);
        if (client != null) {
            IWorkItemWorkingCopyManager mgr = client.createWorkingCopyManager(ClearCaseWorkItemOps.class.getName(),
                    false);

            mgr.connectCurrent(handle, IWorkItem.SMALL_PROFILE, monitor);
            try {
                WorkItemWorkingCopy copy = mgr.getWorkingCopy(handle);
                IWorkItem workItem = copy.getWorkItem();
                id = Integer.toString(workItem.getId());
            } finally {
                mgr.disconnect(handle);
                mgr.dispose();
            }
        }
        return id;
    }

    /**
     * Holds pending link removals and additions until commit. Each list is created on first use,
     * so commit skips a list nothing was added to. Within each list, duplicates by source URI and
     * target item are dropped. The lists are not cleared after commit, so a second commit repeats
     * both steps.
     */
    public static class LinkOp {
        private List<ILink> toRemove;
        private List<ILink> toAdd;

        public void add(ILink link) {
            addAll(Collections.singletonList(link));
        }

        /**
         * Dedupe is a linear scan per link, so adding n links costs on the order of n²
         * comparisons.
         */
        public void addAll(Collection<ILink> links) {
            if (toAdd == null) {
                toAdd = new ArrayList<ILink>();
            }

            for (ILink link : links) {
                if (!isLinkContained(toAdd, link))
                    toAdd.add(link);
            }
        }

        public void remove(ILink link) {
            removeAll(Collections.singletonList(link));
        }

        public void removeAll(Collection<ILink> links) {
            if (toRemove == null) {
                toRemove = new ArrayList<ILink>();
            }
            for (ILink link : links) {
                if (!isLinkContained(toRemove, link))
                    toRemove.add(link);
            }
        }

        /**
         * Two links count as the same when their source URIs are equal and their targets have the
         * same item id; link type, comment and extra info are ignored. The casts expect a URI
         * source and an item target, as createLink builds. Links of any other shape throw
         * ClassCastException.
         */
        private boolean isLinkContained(Collection<ILink> existingLinks, ILink toAdd) {
            IURIReference toAddSourceRef = (IURIReference) toAdd.getSourceRef();
            IItemReference toAddTargetRef = (IItemReference) toAdd.getTargetRef();

            for (ILink link : existingLinks) {
                IURIReference linkSourceRef = (IURIReference) link.getSourceRef();
                IItemReference linkTargetRef = (IItemReference) link.getTargetRef();
                if (linkSourceRef.getURI().equals(toAddSourceRef.getURI())
                        && linkTargetRef.getReferencedItem().sameItemId(toAddTargetRef.getReferencedItem()))
                    return true;
            }
            return false;
        }

        /**
         * Removals run before saves, so that the existence check in saveLinks does not count a
         * link that is about to be replaced by one with the same source and target. Each step gets
         * one unit of work.
         */
        public void commit(IProgressMonitor monitor) throws Exception {
            monitor.beginTask(Messages.ClearCaseWorkItemOps_ACTION_UPDATE_LINK_SOURCE, 2);

            try {
                if (toRemove != null) {
                    removeLinks(toRemove, new SubProgressMonitor(monitor, 1));
                }
                if (toAdd != null) {
                    saveLinks(toAdd, new SubProgressMonitor(monitor, 1));
                }
            } finally {
                monitor.done();
            }
        }
    }

    /***************************************************************************
     * Update the source of a link.
     *
     * If the given link has a different source name or target, the old link is
     * removed and a new one created.
     * <p/>
     * The change is done after commit().
     *
     * @param link              The link to update.
     * @param universalSelector The URI of the source.
     * @param friendlyName      The source name.
     * @param linkType          The link type.
     * @param newTargetHandle   The new Item to link the universalId to, or null to use the same
     *                            target item from the link.
     * @param linkOp            If the link needs updating, the old link is added to the LinkOp's
     *                            to remove list and the new one is added to the to add list.
     * @param monitor           The progress monitor to use.
     * @throws URISyntaxException
     */
    public static void updateLinkSource(ILink link, String universalSelector, String friendlyName,
                                        ClearCaseWorkItemLink linkType, String extraInfo, IWorkItemHandle newTargetHandle,
                                        LinkOp linkOp, IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {
        monitor.beginTask(Messages.ClearCaseWorkItemOps_ACTION_UPDATE_LINK_SOURCE, 1);

        try {
            // The stored comment is compared with the new friendly name to decide whether the link
            // must be replaced.
            String oldComment = link.getSourceRef().getComment();

            IWorkItemHandle workItemHandle = (IWorkItemHandle) link.getTargetRef().resolve();
            // Example: for a link to A named "x", the call ("x", null) or ("x", A) changes
            // nothing. ("y", null) queues a replacement to A, and ("x", B) queues one to B. A
            // changed universalSelector alone does not trigger a replacement.
            if (!oldComment.equals(friendlyName)
                    || (newTargetHandle != null && !newTargetHandle.sameItemId(workItemHandle))) {
                // A null newTargetHandle keeps the link's current target.
                workItemHandle = newTargetHandle != null ? newTargetHandle : workItemHandle;
                linkOp.remove(link);
                // The new link is only built here. The server is unchanged until linkOp.commit
                // runs.
                linkOp.add(createLink(universalSelector, friendlyName, linkType, extraInfo, workItemHandle,
                        new SubProgressMonitor(monitor, 1)));
            }
        } finally {
            monitor.done();
        }
    }

    public static URI getRepoContext(ILink link) throws TeamRepositoryException {
        // The link's own item location in its repository, as an absolute URI. getRepo logs in on
        // demand.
        return Location.itemLocation(link, ClearCaseWorkItemOps.getRepo(link).getRepositoryURI()).toAbsoluteUri();
    }

    public static Collection<ITeamRepository> getLoggedInRepos() {
        // A snapshot of the repositories the platform service already knows that are logged in at
        // this moment. No login is attempted.
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        Collection<ITeamRepository> loggedInRepos = new ArrayList<ITeamRepository>(repositories.length);
        for (ITeamRepository repository : repositories) {
            if (repository.loggedIn()) {
                loggedInRepos.add(repository);
            }
        }
        return loggedInRepos;
    }

    public static IItemHandle lookupItemHandleByLocation(String repositoryURI, String locationString)
            throws TeamRepositoryException {
        // Returns null when locationString is null or the service returns no repository for
        // repositoryURI.
        IItemHandle result = null;
        ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryURI);
        if (locationString != null && teamRepository != null) {
            try {
                URI itemUri = new URI(locationString);
                final Location rawLocation = Location.location(itemUri);
                // Resolves the parsed location against the repository's URI, so a relative item
                // location yields an item handle.
                Location usableLoc = Location.location(rawLocation, teamRepository.getRepositoryURI(), null);
                result = usableLoc.getItemHandle();
                // A handle with no origin is rebuilt with the same id and state, bound to the
                // repository. getOrigin then works for callers such as getRepo.
                if (result != null && result.getOrigin() == null) {
                    result = result.getItemType().createItemHandle(teamRepository, result.getItemId(),
                            result.getStateId());
                }
            } catch (URISyntaxException e) {
                // A malformed location string is reported as IllegalStateException, with the
                // string and the URISyntaxException as cause.
                throw new IllegalStateException(NLS.bind(
                        "Could not convert locationString to a URI: {0}", locationString), e); //$NON-NLS-1$
            }
        }
        return result;
    }

    /***************************************************************************
     * Find out what is the current work item
     *
     * @return Current work item
     */
    public static IWorkItemHandle getCurrentWorkItemHandle() {
        // The work item the client model's activation manager holds as active.
        return ClientModel.getWorkItemActivationManager().getActiveWorkItem();
    }

    /***************************************************************************
     * Set a work item as the current work item.
     *
     * If the provided work item handle is null, the current work item is deactivated.
     *
     * @return status
     */
    public static IStatus setCurrentWorkItem(IWorkItemHandle workItemHandle, IProgressMonitor monitor) {
        // With a handle, activates it and returns the activation status. With null, deactivates
        // the active work item if there is one, and otherwise returns OK with no change.
        IStatus status = Status.OK_STATUS;
        if (workItemHandle != null) {
            status = ClientModel.getWorkItemActivationManager().activateWorkItem(workItemHandle, monitor);
        } else {
            workItemHandle = ClientModel.getWorkItemActivationManager().getActiveWorkItem();
            if (workItemHandle != null) {
                status = ClientModel.getWorkItemActivationManager().deactivateWorkItem(workItemHandle, monitor);
            }
        }
        return status;
    }

    private static Collection<ILink> findWorkItemLinks(IWorkItemHandle workItemHandle, ClearCaseWorkItemLink linkType,
                                                           IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {
        // getRepo returns null for a handle without an origin, which is turned into the "Not
        // logged in" error below.
        ITeamRepository repo = getRepo(workItemHandle);
        if (repo == null)
            throw new IllegalStateException("Not logged in");
        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
        IReference targetRef = linkManager.referenceFactory().createReferenceToItem(workItemHandle);
        // The repository is searched for links of this type whose target is a plain item reference
        // to the work item.
        Collection<ILink> links = linkManager.findLinksByTarget(linkType.toString(), targetRef, monitor).getAllLinksFromHereOn();


        return links;
    }

    private static Collection<ILink> findWorkItemLinks(IReference sourceRef, ClearCaseWorkItemLink linkType,
                                                           ITeamRepository repo, IProgressMonitor monitor) throws URISyntaxException, TeamRepositoryException {
        if (repo == null)
            throw new IllegalStateException("Not logged in");
        // A logged-out repository is logged in with a NullProgressMonitor, so that time is not
        // reported to the caller's monitor.
        if (!repo.loggedIn())
            repo.login(new NullProgressMonitor());
        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
        Collection<ILink> links = linkManager.findLinksBySource(linkType.toString(), sourceRef, monitor).getAllLinksFromHereOn();

        return links;
    }

    /**
     * Logs the handle's repository in if needed, using the caller's monitor, then calls done on it
     * and returns the repository URI string.
     */
    public static String getRepoUri(IItemHandle itemHandle, IProgressMonitor monitor) throws TeamRepositoryException {

        ITeamRepository repo = (ITeamRepository) itemHandle.getOrigin();
        if (!repo.loggedIn())
            repo.login(monitor);
        monitor.done();

        return repo.getRepositoryURI();
    }

    /**
     * Returns null when the handle has no origin. Otherwise it logs the repository in if needed,
     * with a NullProgressMonitor so the login is not reported as progress.
     */
    private static ITeamRepository getRepo(IItemHandle itemHandle) throws TeamRepositoryException {
        ITeamRepository repo = (ITeamRepository) itemHandle.getOrigin();
        if (repo == null) {
            return null;
        }
        if (!repo.loggedIn()) {
            repo.login(new NullProgressMonitor());
        }
        return repo;
    }

    public static ITeamRepository getRepoByQueryURI(String queryUri) throws TeamRepositoryException, URISyntaxException {
        ITeamRepository repo = null;
        URI uri = new URI(queryUri);

        // An item location URI yields an item handle, and the repository is looked up by the URI
        // the location names.
        Location loc = Location.location(uri);
        IItemHandle obj = loc.getItemHandle();
        // Check if it is a query descriptor handle
        if (obj != null) {
            repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(loc.getRepoUri());
        } else if (uri.getPath().contains(WEB_NS) && uri.getFragment().contains(ACTION_RUNSAVEDQUERY)) {
            // It is a URI which points to a saved query on the server
            int index = uri.getRawPath().indexOf(WEB_NS);
            // Example: for raw path /ccm/web/a, index is 4. The result is the text of queryUri
            // before the raw path, followed by "/ccm/", the path up to and including the slash
            // before "web/".
            int indexPath = queryUri.indexOf(uri.getRawPath());
            repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(
                    queryUri.substring(0, indexPath) + uri.getRawPath().substring(0, index + 1));
        } else {
            // A URI that is neither an item location nor a saved-query web link gives
            // IllegalArgumentException naming the URI.
            throw new IllegalArgumentException(
                    NLS.bind(Messages.ClearCaseWorkItemOps_ERROR_FAILED_TO_FIND_REPOSITORY_BY_QUERY_URI, queryUri));
        }

        return repo;
    }

    private static boolean linkExists(ILink link, IProgressMonitor monitor) throws TeamRepositoryException {

        ITeamRepository repo = getRepo((IItemHandle) link.getTargetRef().resolve());
        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);

        // Asks the server for links from this link's source reference, keeps those of the same
        // link type id, and compares targets by item id. Comment and extra info play no part.
        for (Object obj : linkManager.findLinksBySource(link.getSourceRef(), monitor).getAllLinksFromHereOn()
                .getLinksById(link.getLinkTypeId())) {
            ILink lk = (ILink) obj;
            if (((IItemHandle) lk.getTargetRef().resolve()).sameItemId((IItemHandle) link.getTargetRef().resolve())) {
                return true;
            }
        }

        return false;
    }

    // Keeps the tail of an overlong comment, prefixed with an ellipsis
    private static String trimComment(String comment) {
        // Example: with MAX_COMMENT_LEN 128 and a 200-character name, the substring starts at 200
        // − 128 + 3 = 75. That leaves 125 characters, and with "..." the result is 128. A name of
        // exactly 128 characters is returned unchanged.
        int len = comment.length();
        if (len > MAX_COMMENT_LEN)
            return "..." + comment.substring(len - MAX_COMMENT_LEN + 3, len);
        else
            return comment;
    }
}
