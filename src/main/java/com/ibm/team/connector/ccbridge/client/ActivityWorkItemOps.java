package com.ibm.team.connector.ccbridge.client;

import com.ibm.team.connector.ccbridge.common.ActivityWorkItemLink;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Work item activity link operations.
 * 
 */
public class ActivityWorkItemOps {

    /**
     * Creates new links between the specified work items and an activity.
     * Filters activity-work item pairs that already exist.
     * 
     * @param activityUniversalSel
     *            activity selector in the following format:
     *            repositoryURI&ITEM_ID=UUID&ORIGIN=repositoryURI
     * @param friendlyName
     *            the desired friendly name for the new link identified by the
     *            activitySel and workItemSel
     * @param workItemHandles
     *            the workItems of interest
     * @param monitor
     *            to report progress and handle cancellation
     * @throws URISyntaxException
     *             could not create an URI from the activitySelector
     * @throws TeamRepositoryException
     */
    public static void createLinks(String activityUniversalSel, String friendlyName, IWorkItemHandle[] workItemHandles, IProgressMonitor monitor)
            throws URISyntaxException, TeamRepositoryException {
        // Returns early because the repository is taken from the first handle below.
        if (workItemHandles.length == 0) {
            // Nothing to do
            return;
        }

        // All handles are assumed to share the first handle's origin repository. The links for the
        // whole batch are created and saved there.
        ITeamRepository repo = getRepo(workItemHandles[0]);
        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
        IReference sourceRef = IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(activityUniversalSel), friendlyName);

        // Existing targets are read before any link is built so that pairs already linked are
        // skipped. Duplicates within the array itself are not filtered; each copy gets its own
        // link.
        Collection<UUID> existingLinkedWorkItemIds = findLinkedWorkItemIds(sourceRef, repo, new SubProgressMonitor(monitor, 50));

        List<ILink> newLinks = new ArrayList<ILink>(workItemHandles.length);
        for (IWorkItemHandle workItemHandle : workItemHandles) {
            if (!existingLinkedWorkItemIds.contains(workItemHandle.getItemId())) {
                // Create reference to target
                IReference targetRef = linkManager.referenceFactory().createReferenceToItem(workItemHandle);
                // Create link
                newLinks.add(linkManager.createLink(ActivityWorkItemLink.ACT_WI_LINK_TYPE, sourceRef, targetRef));
            }
        }

        if (!newLinks.isEmpty()) {
            // Progress is split 50/50 between the lookup and this save. The save is skipped when
            // every work item was already linked.
            linkManager.saveLinks(newLinks, new SubProgressMonitor(monitor, 50));
        }
    }

    /**
     * Finds all work item links for an activity. The repository
     * <code>repo</code> must correspond to the origin of the activity.
     * 
     * @param activityUniversalSel
     *            the selector of an existing activity for which work item
     *            links are requested
     * @param repo
     *            the repository connection
     * @param monitor
     *            to report progress and handle cancellation
     * @return the links to the work items
     * @throws URISyntaxException
     * @throws TeamRepositoryException
     */
    public static Collection<ILink> findWorkItemLinks(String activityUniversalSel, final Object repo, IProgressMonitor monitor)
            throws URISyntaxException, TeamRepositoryException {
        // This reference carries no friendly name; it only serves as the lookup source.
        return findWorkItemLinks(IReferenceFactory.INSTANCE.createReferenceFromURI(new URI(activityUniversalSel)), (ITeamRepository) repo, monitor);
    }

    /**
     * Finds all work items linked to an activity. The repository
     * <code>repo</code> must correspond to the origin of the activity.
     * 
     * @param activityUniversalSel
     *            the selector of an existing activity for which work items
     *            are requested
     * @param repo
     *            the repository connection
     * @param monitor
     *            to report progress and handle cancellation
     * @return the relevant work items
     * @throws URISyntaxException
     * @throws TeamRepositoryException
     */
    public static Collection<IWorkItem> findLinkedWorkItems(String activityUniversalSel, final Object repo, IProgressMonitor monitor)
            throws URISyntaxException, TeamRepositoryException {
        ITeamRepository repository = (ITeamRepository) repo;

        List<IWorkItem> workItems = new ArrayList<IWorkItem>();
        List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();

        for (ILink link : findWorkItemLinks(activityUniversalSel, repository, monitor)) {
            // Assumes every link of this type targets a work item; any other target fails the
            // cast.
            workItemHandles.add((IWorkItemHandle) link.getTargetRef().resolve());
        }

        // The fetch is skipped when the activity has no links, so the empty list is returned.
        if (!workItemHandles.isEmpty()) {
            workItems.addAll(repository.itemManager().fetchCompleteItems(workItemHandles, 0, new SubProgressMonitor(monitor, 50)));
        }

        return workItems;
    }

    /**
     * Removes work item links to the given work items for the specified
     * activity.
     * 
     * @param activityUniversalSel
     *            the activitySel in the format:
     *            repositoryURI&ITEM_ID=UUID&ORIGIN=repositoryURI
     * @param workItemsToRemove
     *            the work items whose links need to be removed
     * @param monitor
     *            to report progress and handle cancellation
     * @throws URISyntaxException
     * @throws TeamRepositoryException
     */
    public static void removeWorkItemLinks(String activityUniversalSel, Collection<? extends IWorkItemHandle> workItemsToRemove, IProgressMonitor monitor)
            throws URISyntaxException, TeamRepositoryException {
        // Empty input returns before the first element is read for the repository.
        if (workItemsToRemove.isEmpty()) {
            return;
        }

        ITeamRepository repo = getRepo(workItemsToRemove.iterator().next());

        Collection<UUID> workItemUUIDs = new ArrayList<UUID>();
        for (IWorkItemHandle workItem : workItemsToRemove) {
            workItemUUIDs.add(workItem.getItemId());
        }

        Collection<ILink> linksToRemove = new ArrayList<ILink>(workItemsToRemove.size());
        for (ILink link : findWorkItemLinks(activityUniversalSel, repo, new SubProgressMonitor(monitor, 50))) {
            IWorkItemHandle workItemHandle = (IWorkItemHandle) link.getTargetRef().resolve();
            // Matches by item id only. Handles with no link to this activity are ignored silently.
            if (workItemUUIDs.contains(workItemHandle.getItemId())) {
                linksToRemove.add(link);
            }
        }

        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
        // Called even when no link matched.
        linkManager.deleteLinks(linksToRemove, new SubProgressMonitor(monitor, 50));
    }

    /**
     * Update the friendly name associated with this link. The Link is updated
     * to have the new friendly name by deleting the existing Link and replacing
     * it with a Link with the new friendly name.
     * 
     * @param link
     *            the link between the work item and activity.
     * @param activitySelector
     *            the activity
     * @param friendlyName
     *            the new friendly name
     * @param monitor
     *            to report progress and handle cancellation
     * @throws URISyntaxException
     * @throws TeamRepositoryException
     */
    public static void updateFriendlyName(ILink link, String activitySelector, String friendlyName, IProgressMonitor monitor)
            throws URISyntaxException, TeamRepositoryException {
        // Remove must come before create: createLinks skips work items already linked to this
        // activity, so creating first would add nothing. A null name always triggers the
        // replacement.
        if (friendlyName == null || !friendlyName.equals(link.getSourceRef().getComment())) {
            IWorkItemHandle linkedWorkItem = (IWorkItemHandle) link.getTargetRef().resolve();
            // Deletes every link from this activity to the work item, not only the one passed in.
            removeWorkItemLinks(activitySelector, Collections.singletonList(linkedWorkItem), monitor);
            createLinks(activitySelector, friendlyName, new IWorkItemHandle[] { linkedWorkItem }, monitor);
        }
    }

    public static URI getRepoContext(ILink link) throws TeamRepositoryException {
        // The location is built from the link and the URI of the repository it came from.
        return Location.itemLocation(link, getRepo(link).getRepositoryURI()).toAbsoluteUri();
    }

    /**
     * @return the loggedIn workspace connections
     */
    public static Collection<Object> getLoggedInRepos() {
        // Only repositories that are currently logged in are returned, typed as Object.
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        Collection<Object> loggedInRepos = new ArrayList<Object>(repositories.length);
        for (ITeamRepository repository : repositories) {
            if (repository.loggedIn()) {
                loggedInRepos.add(repository);
            }
        }
        return loggedInRepos;
    }

    private static Collection<ILink> findWorkItemLinks(IReference sourceRef, ITeamRepository repo, IProgressMonitor monitor) throws URISyntaxException,
            TeamRepositoryException {
        // The public overloads cast an Object to the repository, so a null argument reaches this
        // check.
        if (repo == null) {
            throw new IllegalStateException("Not logged in");
        }

        ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
        // Collect all links that connect to the provided activity
        Collection<ILink> links = linkManager.findLinksBySource(ActivityWorkItemLink.ACT_WI_LINK_TYPE, sourceRef, monitor).getAllLinksFromHereOn();
        return links;
    }

    private static Collection<UUID> findLinkedWorkItemIds(IReference sourceRef, ITeamRepository repo, IProgressMonitor monitor) throws URISyntaxException,
            TeamRepositoryException {
        Collection<ILink> links = findWorkItemLinks(sourceRef, repo, monitor);
        Collection<UUID> linkedWorkItemIds = new ArrayList<UUID>(links.size());
        for (ILink link : links) {
            IWorkItemHandle linkedWorkItem = (IWorkItemHandle) link.getTargetRef().resolve();
            linkedWorkItemIds.add(linkedWorkItem.getItemId());
        }
        return linkedWorkItemIds;
    }

    private static ITeamRepository getRepo(IItemHandle itemHandle) throws TeamRepositoryException {
        // The handle's origin is used as the connection. If it is logged out, it logs in without
        // reporting to the caller's monitor.
        ITeamRepository repo = (ITeamRepository) itemHandle.getOrigin();
        if (!repo.loggedIn()) {
            repo.login(new NullProgressMonitor());
        }
        return repo;
    }

}
