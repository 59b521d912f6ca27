/*
 * Takes a workspace's pending adds, deletes, moves and modifies, grouped by component, and prunes
 * them using overlap checks run for the shares of each copy file area. At the same time it works
 * out which parent folders could stand in as share points for their child shares. Callers
 * construct the filter, call all four setters (each replaces its maps), run filter, then read the
 * flattened getters and getShareParents. The setters must come first because filter, the lookups
 * and the validation dereference maps that only the setters create. A parent is accepted only when
 * its shares in one area agree on relative path and every other child of that folder on the server
 * is in the component's adds or is moved into it.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.common.internal.dto.BasicChange;
import com.ibm.team.filesystem.common.internal.dto.FileAreaUpdate;
import com.ibm.team.filesystem.common.internal.dto.FilesystemDTOFactory;
import com.ibm.team.filesystem.common.internal.dto.OverlapRequest;
import com.ibm.team.filesystem.common.internal.dto.OverlapResponse;
import com.ibm.team.filesystem.common.internal.dto.SharePoint;
import com.ibm.team.filesystem.service.internal.Messages;
import com.ibm.team.filesystem.service.internal.ServiceHelper;
import com.ibm.team.filesystem.service.internal.operations.DetectOverlapOperation;
import com.ibm.team.filesystem.service.internal.util.ScmServiceIteratorFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.FolderEntryReport;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ChangeFilter {

    // this basically exists to remove changes that will cause overlaps

    private ServiceHelper services;

    /**
     * Keyed by component id, then by item id, so a second change for the same item in one
     * component replaces the first; both stay null until setAdds or setDeletes runs.
     */
    private HashMap<UUID, HashMap<UUID, BasicChange>> adds, deletes;
    /**
     * Component id, then destination folder id (the null key for a move with no destination
     * parent), then each move into that folder in input order.
     */
    private HashMap<UUID, HashMap<UUID, List<BasicChange>>> moves;
    /**
     * Component id to that component's modifies in input order; filter only ever removes a
     * component's whole list or validates its entries.
     */
    private HashMap<UUID, List<BasicChange>> modifies;

    // <ComponentId, Component Handle>
    private HashMap<UUID, IComponentHandle> components;
    // <ComponentId, ServiceConfigurationProvider>
    private HashMap<UUID, ServiceConfigurationProvider> configProviders;

    /**
     * Used as the context of every overlap request and synthesized share point, and to build each
     * component's configuration provider.
     */
    private IWorkspaceHandle workspace;

    /**
     * Copy file area to the shares in it; filter removes shares from these lists in place when a
     * component overlaps or is not in the workspace, so later passes and any repeated call see the
     * shorter lists.
     */
    private Map<String, List<SharePoint>> currentShares;
    // component -> addTree
    // addTree: parentId -> added childIds
    private HashMap<UUID, HashMap<UUID, HashSet<UUID>>> addTrees;
    // CFA -> response list
    private HashMap<String, List<OverlapResponse>> overlapsFound;
    /**
     * Synthesized parent share points that passed every check in filter; getShareParents hands out
     * this same list.
     */
    private List<SharePoint> goodSharePoints;
    /**
     * When false, validateSymbolicLinks rejects any change whose item is a symbolic link handle.
     */
    private boolean clientSupportsSymbolicLinks;

    // cmpid -> (item, BasicChange)
    private HashMap<UUID, HashMap<UUID, BasicChange>> itemMoves;
    /**
     * When false, validateSymbolicLinks rejects changes that are FileAreaUpdate instances marked
     * as directory links.
     */
    private boolean clientSupportsTypedSymbolicLinks;
    /**
     * Passed unchanged to the overlap check, the configuration fetch and the child-entry query, so
     * all three read the same point in time.
     */
    private ISynchronizationTimes[] syncTimes;

    /**
     * The constructor throws when this is true, so in any built instance it is false and a setter
     * given a change of type 32 raises an exception.
     */
    private boolean clientSupportsVersionablePermissions;

    /**
     * Groups shares by copy file area and builds a configuration provider for each component in
     * allComponents whose item id is not a key of excludedComponents; excluded components get
     * neither a handle nor a provider.
     */
    public ChangeFilter(IWorkspaceHandle workspace, SharePoint[] currentShares,
            Map<UUID, IComponentHandle> excludedComponents, List<? extends IComponentHandle> allComponents,
            boolean clientSupportsSymbolicLinks, boolean clientSupportsTypedSymbolicLinks,
            boolean clientSupportsVersionablePermissions, ServiceHelper services,
            ISynchronizationTimes[] syncTimes) {
        this.workspace = workspace;
        this.currentShares = new HashMap<String, List<SharePoint>>();
        // Shares whose copy file area strings are equal land in one list, in input order.
        for (SharePoint share : currentShares) {
            List<SharePoint> shares = this.currentShares.get(share.getCopyFileArea());
            if (shares == null) {
                shares = new ArrayList<SharePoint>();
                this.currentShares.put(share.getCopyFileArea(), shares);
            }
            shares.add(share);
        }
        components = new HashMap<UUID, IComponentHandle>();
        configProviders = new HashMap<UUID, ServiceConfigurationProvider>();
        for (IComponentHandle component : allComponents) {
            if (!excludedComponents.containsKey(component.getItemId())) {
                components.put(component.getItemId(), component);
                configProviders.put(component.getItemId(),
                        ServiceConfigurationProvider.FACTORY.create(this.workspace, component));
            }
        }
        this.services = services;
        this.syncTimes = syncTimes;
        overlapsFound = new HashMap<String, List<OverlapResponse>>();
        goodSharePoints = new ArrayList<SharePoint>();
        this.clientSupportsSymbolicLinks = clientSupportsSymbolicLinks;
        this.clientSupportsTypedSymbolicLinks = clientSupportsTypedSymbolicLinks;

        this.clientSupportsVersionablePermissions = clientSupportsVersionablePermissions;

        // The check runs after every field is set, but throwing here means no instance is ever
        // returned with this flag true.
        if (this.clientSupportsVersionablePermissions) {
            throw new IllegalArgumentException(
                    "This class should not be used as it does not support versionable permissions"); //$NON-NLS-1$
        }
    }

    /**
     * Runs three passes: overlap detection per copy file area and component, one server fetch per
     * component of the shared items and their parents' children, then a per-area scan that turns
     * groups of sibling shares into one share point on their parent folder. Symbolic-link
     * validation runs last.
     */
    public void filter(IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
        // With no non-excluded component there is nothing to fetch, so only the plain
        // symbolic-link check runs; on this path the typed-link flag alone does not trigger
        // validation.
        if (configProviders.isEmpty()) {
            if (!clientSupportsSymbolicLinks) {
                validateSymbolicLinks();
            }
            return;
        }
        // retrieve all versionable contexts of any share parents
        HashMap<UUID, Map<UUID, IVersionableHandle>> versionablesToRetrieve = new HashMap<UUID, Map<UUID, IVersionableHandle>>();
        // versionablesToRetrieve is keyed by component across all copy file areas, so a component
        // shared in two areas gets one combined set of items to fetch.
        for (Entry<String, List<SharePoint>> entry : currentShares.entrySet()) {
            String cfa = entry.getKey();
            List<SharePoint> shares = entry.getValue();

            // One request per component within this area; every share of that component adds its
            // versionable to that request's group, so the overlap check sees them together.
            Map<UUID, OverlapRequest> overlapRequests = new HashMap<UUID, OverlapRequest>();
            for (SharePoint share : shares) {
                OverlapRequest request = overlapRequests.get(share.getComponent().getItemId());
                if (request == null) {
                    request = FilesystemDTOFactory.eINSTANCE.createOverlapRequest();
                    request.setContext(workspace);
                    request.setComponent(share.getComponent());
                    overlapRequests.put(share.getComponent().getItemId(), request);
                }
                request.getGroup().add(share.getVersionable());
                Map<UUID, IVersionableHandle> children = versionablesToRetrieve.get(share.getComponent()
                        .getItemId());
                if (children == null) {
                    children = new HashMap<UUID, IVersionableHandle>();
                    versionablesToRetrieve.put(share.getComponent().getItemId(), children);
                }
                children.put(share.getVersionable().getItemId(), share.getVersionable());
            }

            // Each component's request runs on its own, so a ComponentNotInWorkspaceException
            // drops only that component's shares.
            for (OverlapRequest request : overlapRequests.values()) {
                try {
                    // run an overlap check against the knowledge in the OL
                    OverlapResponse[] overlapResult = new DetectOverlapOperation(services, new OverlapRequest[] {
                            request }, syncTimes).run(monitor);
                    if (overlapResult.length > 0) {
                        // record the overlaps found for this copy file area
                        List<OverlapResponse> overlaps = overlapsFound.get(cfa);
                        if (overlaps == null) {
                            overlaps = new ArrayList<OverlapResponse>();
                            overlapsFound.put(cfa, overlaps);
                        }
                        HashSet<UUID> componentsWithOverlaps = new HashSet<UUID>();
                        for (OverlapResponse result : overlapResult) {
                            overlaps.add(result);
                            componentsWithOverlaps.add(result.getComponent().getItemId());
                            // With a single copy file area in the workspace, an overlap wipes that
                            // component's adds, moves, deletes and modifies; with several areas
                            // the changes stay and only the shares are dropped.
                            if (currentShares.size() == 1) {
                                // purge everything
                                removeAllUpdatesForComponent(result.getComponent().getItemId());
                            }

                        }
                        // Removes the overlapping component's shares from the list held in
                        // currentShares, so the third pass never builds a parent for them,
                        // although their items are still fetched in the second pass.
                        Iterator<SharePoint> iShares = shares.iterator();
                        while (iShares.hasNext()) {
                            SharePoint share = iShares.next();
                            if (componentsWithOverlaps.contains(share.getComponent().getItemId())) {
                                // someone is overlapped in this component
                                // remove the parent from all shares
                                iShares.remove();
                            }
                        }
                    }
                } catch (ComponentNotInWorkspaceException e) {
                    // components not in workspace can't possibly have overlaps
                    // since they are also components that are being excluded as part of this
                    // remove the request
                    versionablesToRetrieve.remove(request.getComponent().getItemId());
                    // remove all requests from shares
                    Iterator<SharePoint> iShares = shares.iterator();
                    // The removal from versionablesToRetrieve just above clears the component's
                    // items for every copy file area, while this loop drops only this area's
                    // shares of it.
                    while (iShares.hasNext()) {
                        SharePoint share = iShares.next();
                        if (share.getComponent().sameItemId(request.getComponent())) {
                            iShares.remove();
                        }
                    }
                }
            }
        }

        // Per component: fetched item by item id (null for a deleted state), and parent folder id
        // to the ids of its current children on the server; determineShareParents fills both.
        Map<UUID, Map<UUID, IVersionable>> fullVersionables = new HashMap<UUID, Map<UUID, IVersionable>>();
        HashMap<UUID, Map<UUID, Set<UUID>>> parentsChildren = new HashMap<UUID, Map<UUID, Set<UUID>>>();
        for (Entry<UUID, Map<UUID, IVersionableHandle>> entry : versionablesToRetrieve.entrySet()) {
            UUID componentId = entry.getKey();
            ServiceConfigurationProvider configProvider = configProviders.get(componentId);
            // determine parents of shares
            Map<UUID, IVersionable> versionables = new HashMap<UUID, IVersionable>();
            fullVersionables.put(componentId, versionables);
            Map<UUID, Set<UUID>> children = new HashMap<UUID, Set<UUID>>();
            parentsChildren.put(componentId, children);
            determineShareParents(componentId, configProvider, versionablesToRetrieve.get(componentId)
                    .values(), versionables, children, monitor);
        }

        // The third pass runs separately for each copy file area, so a parent judged in one area
        // is judged afresh in another.
        for (Entry<String, List<SharePoint>> entry : currentShares.entrySet()) {
            // component -> parentId -> remaining child ids
            Map<UUID, Map<UUID, Set<UUID>>> goodParentsChildren = new HashMap<UUID, Map<UUID, Set<UUID>>>();
            // component -> parentId -> SharePoint
            Map<UUID, Map<UUID, SharePoint>> goodParents = new HashMap<UUID, Map<UUID, SharePoint>>();
            // Parents ruled out in this area because two shares under them disagree on relative
            // path.
            Map<UUID, Set<UUID>> badParents = new HashMap<UUID, Set<UUID>>();

            List<SharePoint> shares = entry.getValue();
            for (SharePoint share : shares) {
                UUID componentId = share.getComponent().getItemId();
                UUID versionableId = share.getVersionable().getItemId();
                Map<UUID, IVersionable> versionables = fullVersionables.get(componentId);
                IVersionable versionable = versionables.get(versionableId);
                IFolderHandle parent;
                // A null comes from an item fetched in a deleted state or one the fetch did not
                // return; its old parent is then taken from a pending delete, else from a move
                // whose previous component is this one.
                if (versionable == null) {
                    // this context could have been deleted, if so then our share parent
                    // is the previous parent that we removed
                    BasicChange delete = findDelete(componentId, share.getVersionable());
                    if (delete != null) {
                        parent = delete.getSourceParent();
                    } else {
                        // or we could have been moved
                        BasicChange move = findCrossComponentMove(componentId, share.getVersionable());
                        // When neither lookup finds a change the loop breaks, leaving the rest of
                        // this area's shares unexamined; parents collected before that still go
                        // through the children check below.
                        if (move != null) {
                            parent = move.getSourceParent();
                        } else {
                            // Something else I guess, we cannot go forward
                            break;
                        }
                    }
                } else {
                    parent = versionable.getParent();
                }

                UUID parentId;
                // A null parent means a root-level item; its id is the null key, matching the
                // single-item set determineShareParents stores for a parentless item.
                if (parent == null) {
                    parentId = null;
                } else {
                    parentId = parent.getItemId();
                }

                Set<UUID> badParentsForComponent = badParents.get(componentId);
                // This is a break, not a continue: once the share's parent is bad, the remaining
                // shares of this area are skipped.
                if (badParentsForComponent != null && badParentsForComponent.contains(parentId)) {
                    // if this parent is hosed, why add any more
                    break;
                }

                Map<UUID, SharePoint> goodParentsForComponent = goodParents.get(componentId);
                if (goodParentsForComponent == null) {
                    goodParentsForComponent = new HashMap<UUID, SharePoint>();
                    goodParents.put(componentId, goodParentsForComponent);
                }

                SharePoint sharePoint = goodParentsForComponent.get(parentId);

                Set<UUID> theseChildren;

                // The first share seen under a parent fixes the relative path that each later
                // sibling share must match.
                if (sharePoint == null) {
                    // first time we've seen this parent for this component
                    Map<UUID, Set<UUID>> goodParentsChildrenForComponent = goodParentsChildren.get(componentId);
                    if (goodParentsChildrenForComponent == null) {
                        goodParentsChildrenForComponent = new HashMap<UUID, Set<UUID>>();
                        goodParentsChildren.put(componentId, goodParentsChildrenForComponent);
                    }
                    // Starts from all current children of the parent on the server; each share
                    // under it then removes its own item, so what remains are children not covered
                    // by a share in this area.
                    theseChildren = new HashSet<UUID>();
                    // add all children of the parent
                    Map<UUID, Set<UUID>> parentsChildrenForComponent = parentsChildren.get(componentId);
                    if (parentsChildrenForComponent != null) {
                        Set<UUID> allChildren = parentsChildrenForComponent.get(parentId);
                        if (allChildren != null) {
                            theseChildren.addAll(allChildren);
                        }
                    }
                    goodParentsChildrenForComponent.put(parentId, theseChildren);

                    // The parent share point copies the first child share's component, copy file
                    // area and relative path, but points at the parent folder.
                    sharePoint = FilesystemDTOFactory.eINSTANCE.createSharePoint();
                    sharePoint.setContext(workspace);
                    sharePoint.setComponent(share.getComponent());
                    sharePoint.setVersionable(parent);
                    sharePoint.setCopyFileArea(share.getCopyFileArea());
                    sharePoint.getRelativePath().addAll(share.getRelativePath());
                    goodParentsForComponent.put(parentId, sharePoint);
                } else {
                    Map<UUID, Set<UUID>> goodParentsChildrenForComponent = goodParentsChildren.get(componentId);
                    theseChildren = goodParentsChildrenForComponent.get(parentId);
                    boolean same = false;
                    // Paths of different length count as different; equal lengths are compared
                    // segment by segment, e.g. [a, b] against [a, c] fails at the second segment.
                    if (sharePoint.getRelativePath().size() == share.getRelativePath().size()) {
                        same = true;
                        Iterator<String> iSegments = sharePoint.getRelativePath().iterator();
                        for (String segment : share.getRelativePath()) {
                            if (!segment.equals(iSegments.next())) {
                                same = false;
                                break;
                            }
                        }
                    }
                    // A mismatch marks the parent bad for this component and drops its share
                    // point; the break then ends the scan of this area.
                    if (!same) {
                        // we have differences; therefore, this parent is hosed.
                        // it will be invalidated
                        if (badParentsForComponent == null) {
                            badParentsForComponent = new HashSet<UUID>();
                            badParents.put(componentId, badParentsForComponent);
                        }
                        badParentsForComponent.add(parentId);
                        goodParentsForComponent.remove(parentId);
                        break;
                    }
                }

                // remove this item from the list we have for this parent
                theseChildren.remove(share.getVersionable().getItemId());
            }

            // Each surviving parent keeps its share point only if every leftover child is
            // explained by a pending change.
            for (Entry<UUID, Map<UUID, SharePoint>> goodParentsForComponentEntry : goodParents.entrySet()) {
                UUID componentId = goodParentsForComponentEntry.getKey();
                Map<UUID, Set<UUID>> goodParentsChildrenForComponent = goodParentsChildren.get(componentId);
                for (Entry<UUID, SharePoint> sharePointEntry : goodParentsForComponentEntry.getValue()
                        .entrySet()) {
                    Set<UUID> children = goodParentsChildrenForComponent.get(sharePointEntry.getKey());
                    // Worked case: parent P has server children {A, B, C} and shares on A and B
                    // with equal paths, leaving {C}; if C is in the component's adds, or is moved
                    // into P, the set empties and P's share point is accepted.
                    Iterator<UUID> iChildren = children.iterator();
                    while (iChildren.hasNext()) {
                        UUID child = iChildren.next();
                        // if the child was added or moved into this parent, we are fine
                        BasicChange add = findAdd(componentId, child);
                        // findAdd matches the child anywhere in the component's adds, while
                        // findMove requires the move's destination to be this parent.
                        BasicChange move = findMove(componentId, sharePointEntry.getKey(), child);
                        if (add != null || move != null) {
                            // either of these scenarios are good, meaning that we should remove the
                            // child from the list
                            iChildren.remove();
                        }
                    }
                    // A child with neither an add nor a move keeps the set non-empty, so that
                    // parent is not offered as a share point.
                    if (children.isEmpty()) {
                        goodSharePoints.add(sharePointEntry.getValue());
                    }
                }
            }

        }
        // Runs when either kind of link support is missing; each check inside is guarded by its
        // own flag.
        if (!clientSupportsSymbolicLinks || !clientSupportsTypedSymbolicLinks) {
            validateSymbolicLinks();
        }
    }

    /**
     * Drops every pending change kind for the component; its shares are handled separately by
     * filter.
     */
    private void removeAllUpdatesForComponent(UUID componentId) {
        adds.remove(componentId);
        moves.remove(componentId);
        deletes.remove(componentId);
        modifies.remove(componentId);
    }

    /**
     * Fills versionables and children for one component from the server; it reads no pending
     * changes.
     */
    private void determineShareParents(UUID componentId, ServiceConfigurationProvider configProvider,
            Collection<IVersionableHandle> toRetrieve, Map<UUID, IVersionable> versionables,
            Map<UUID, Set<UUID>> children, IRepositoryProgressMonitor monitor) throws TeamRepositoryException {
        // Nothing to fetch, so both maps stay empty and the third pass finds no item for these
        // shares.
        if (toRetrieve == null || toRetrieve.isEmpty()) {
            // Cannot overlap if there are no changes
            return;
        }

        IVersionableHandle[] versionableItemHandles = toRetrieve.toArray(new IVersionableHandle[toRetrieve
                .size()]);

        // get the handle of all parents that are actually parent folders of share points
        Map<UUID, IFolderHandle> childrenToRetrieve = new HashMap<UUID, IFolderHandle>();
        try {
            // The iterator yields the full items for the given handles in the component's
            // configuration at the given sync times.
            IItemServiceIterator iFullVersionables = ScmServiceIteratorFactory.INSTANCE
                    .createConfigurationFetchIterator(services.getScmService(), configProvider,
                            versionableItemHandles, IScmService.COMPLETE, syncTimes);
            while (iFullVersionables.hasNext()) {
                IVersionable fullVersionable = (IVersionable)iFullVersionables.next();
                // A deleted state maps the item to null, which the third pass treats like a
                // missing item and resolves through pending deletes and moves.
                if (fullVersionable.getStateId().equals(ItemUtil.DELETED_UUID)) {
                    // this item has been deleted, and therefore does not have a parent
                    versionables.put(fullVersionable.getItemId(), null);
                    continue;
                }
                // Parent folders are keyed by id, so siblings queue their shared parent only once.
                if (fullVersionable.getParent() != null) {
                    versionables.put(fullVersionable.getItemId(), fullVersionable);
                    // other wise we have a parent and we need the children to compare against
                    childrenToRetrieve.put(fullVersionable.getParent().getItemId(), fullVersionable
                            .getParent());
                } else {
                    // no parent: record the item as the only child of the null parent
                    Set<UUID> childrenIds = new HashSet<UUID>();
                    childrenIds.add(fullVersionable.getItemId());
                    // Each parentless item replaces the null key's set, so that set holds only the
                    // latest such item fetched.
                    children.put(null, childrenIds);
                }
            }

            if (!childrenToRetrieve.isEmpty()) {
                // retrieve children of all parents that are good parent folders of share points
                IFolderHandle[] folders = childrenToRetrieve.values().toArray(
                        new IFolderHandle[childrenToRetrieve.size()]);
                // One batched call for all parents; the loop pairs folderEntries[i] with
                // folders[i], relying on the reports coming back in request order.
                FolderEntryReport[] folderEntries = services.getScmService().configurationChildEntriesMultiple(
                        configProvider, folders, syncTimes, monitor);
                for (int i = 0; i < folderEntries.length; i++) {
                    FolderEntryReport report = folderEntries[i];
                    IFolderHandle parent = folders[i];
                    Set<UUID> childrenIds = new HashSet<UUID>();
                    children.put(parent.getItemId(), childrenIds);
                    // Only the child item ids are kept, for the membership checks in filter.
                    for (IVersionableHandle child : report.getEntries().values()) {
                        childrenIds.add(child.getItemId());
                    }
                }
            }
        } catch (ComponentNotInWorkspaceException e) {
            // this means there is nothing new
            // this is really convenient, because there is nothing on the server to compare our changed
            // data against
            // so no need to sanitize our changes and nothing to compute overlaps against
            return;
        }
    }

    /**
     * Scans only the moves whose destination is the given folder, comparing each move's item id;
     * returns the first match or null.
     */
    private BasicChange findMove(UUID componentId, UUID destinationFolderId, UUID childId) {
        HashMap<UUID, List<BasicChange>> movesForComponent = moves.get(componentId);
        if (movesForComponent != null) {
            List<BasicChange> movesToFolder = movesForComponent.get(destinationFolderId);
            if (movesToFolder != null) {
                for (BasicChange change : movesToFolder) {
                    if (childId.equals(change.item().getItemId())) {
                        return change;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks up by the move's previous component, so it finds an item that left componentId,
     * whichever component it went to.
     */
    private BasicChange findCrossComponentMove(UUID componentId, IVersionableHandle versionableHandle) {
        HashMap<UUID, BasicChange> itemMovesForComponent = itemMoves.get(componentId);
        if (itemMovesForComponent != null) {
            return itemMovesForComponent.get(versionableHandle.getItemId());
        }
        return null;
    }

    /**
     * Matches by item id within the component, regardless of the folder the add places the item
     * in.
     */
    private BasicChange findAdd(UUID componentId, UUID versionableId) {
        HashMap<UUID, BasicChange> addsForComponent = adds.get(componentId);
        if (addsForComponent != null) {
            return addsForComponent.get(versionableId);
        }
        return null;
    }

    /**
     * Removes folderToRemove's add and, through addTrees, the adds of items added beneath it; with
     * no adds for the component it does nothing.
     */
    @SuppressWarnings("unused")
    private void removeAddTree(UUID componentId, IFolderHandle folderToRemove) {
        HashMap<UUID, HashSet<UUID>> addTreeForComponent = addTrees.get(componentId);
        HashMap<UUID, BasicChange> addsForComponent = adds.get(componentId);
        if (addsForComponent != null) {
            removeAddTree(Collections.singleton(folderToRemove.getItemId()), addTreeForComponent,
                    addsForComponent);
        }
    }

    private void removeAddTree(Set<UUID> rootsToRemove, HashMap<UUID, HashSet<UUID>> addTreeForComponent,
            HashMap<UUID, BasicChange> addsForComponent) {
        // Depth-first: each root's add is removed, then its recorded added children recurse, e.g.
        // tree {F: [X], X: [Y]} removing F removes F, then X, then Y; recursion stops once the
        // component has no adds left.
        for (UUID itemId : rootsToRemove) {
            addsForComponent.remove(itemId);
            HashSet<UUID> children = addTreeForComponent.get(itemId);
            if (children != null && !addsForComponent.isEmpty()) {
                removeAddTree(children, addTreeForComponent, addsForComponent);
            }
        }
    }

    /**
     * Returns the pending delete for that item in that component, or null when the component has
     * no deletes or not that item.
     */
    private BasicChange findDelete(UUID componentId, IVersionableHandle versionableHandle) {
        HashMap<UUID, BasicChange> deletesForComponent = deletes.get(componentId);
        if (deletesForComponent != null) {
            return deletesForComponent.get(versionableHandle.getItemId());
        }
        return null;
    }

    /**
     * Replaces any earlier deletes map; each change is filed under its component and item ids.
     */
    public void setDeletes(List<BasicChange> deletesToFilter) throws TeamRepositoryException {
        this.deletes = new HashMap<UUID, HashMap<UUID, BasicChange>>();
        for (BasicChange change : deletesToFilter) {
            // A change of type 32 aborts with an exception before later changes are recorded,
            // leaving the map partly filled.
            if (change.isChangeType(32)
                    && !this.clientSupportsVersionablePermissions) {
                throw new TeamRepositoryException(Messages.getString("ChangeFilter.5")); //$NON-NLS-1$
            }
            UUID componentKey = change.component().getItemId();
            HashMap<UUID, BasicChange> deletesForComponent = deletes.get(componentKey);
            if (deletesForComponent == null) {
                deletesForComponent = new HashMap<UUID, BasicChange>();
                deletes.put(componentKey, deletesForComponent);
            }
            deletesForComponent.put(change.item().getItemId(), change);
        }
    }

    /**
     * Builds both the add map and the add tree (parent folder id to ids of items added into it),
     * which removeAddTree walks.
     */
    public void setAdds(List<BasicChange> addsToFilter) throws TeamRepositoryException {
        this.adds = new HashMap<UUID, HashMap<UUID, BasicChange>>();
        this.addTrees = new HashMap<UUID, HashMap<UUID, HashSet<UUID>>>();
        for (BasicChange change : addsToFilter) {
            if (change.isChangeType(32)
                    && !this.clientSupportsVersionablePermissions) {
                throw new TeamRepositoryException(Messages.getString("ChangeFilter.5")); //$NON-NLS-1$
            }
            UUID componentKey = change.component().getItemId();
            HashMap<UUID, BasicChange> addsForComponent = adds.get(componentKey);
            HashMap<UUID, HashSet<UUID>> addTreeForComponent = addTrees.get(componentKey);
            // The two per-component maps are created together, so every component with adds also
            // has an add tree.
            if (addsForComponent == null) {
                addsForComponent = new HashMap<UUID, BasicChange>();
                adds.put(componentKey, addsForComponent);
                addTreeForComponent = new HashMap<UUID, HashSet<UUID>>();
                addTrees.put(componentKey, addTreeForComponent);
            }
            addsForComponent.put(change.item().getItemId(), change);
            // The destination parent's id is read here, so every add must have a destination
            // parent.
            HashSet<UUID> addsForParent = addTreeForComponent.get(change.getDestinationParent()
                    .getItemId());
            if (addsForParent == null) {
                addsForParent = new HashSet<UUID>();
                addTreeForComponent.put(change.getDestinationParent().getItemId(), addsForParent);
            }
            addsForParent.add(change.item().getItemId());
        }
    }

    /**
     * Builds two views: moves by current component and destination folder for findMove, and
     * itemMoves by previous component and item for findCrossComponentMove.
     */
    public void setMoves(List<BasicChange> movesToFilter) throws TeamRepositoryException {
        this.moves = new HashMap<UUID, HashMap<UUID, List<BasicChange>>>();
        this.itemMoves = new HashMap<UUID, HashMap<UUID, BasicChange>>();
        for (BasicChange move : movesToFilter) {
            if (move.isChangeType(32)
                    && !this.clientSupportsVersionablePermissions) {
                throw new TeamRepositoryException(Messages.getString("ChangeFilter.5")); //$NON-NLS-1$
            }
            HashMap<UUID, List<BasicChange>> movesForComponent = moves.get(move.component().getItemId());
            if (movesForComponent == null) {
                movesForComponent = new HashMap<UUID, List<BasicChange>>();
                moves.put(move.component().getItemId(), movesForComponent);
            }
            // A move without a destination parent is filed under the null folder key, which
            // HashMap accepts.
            List<BasicChange> movesToFolder = movesForComponent.get(move.getDestinationParent() == null ? null
                    : move.getDestinationParent().getItemId());
            if (movesToFolder == null) {
                movesToFolder = new ArrayList<BasicChange>();
                if (move.getDestinationParent() == null) {
                    movesForComponent.put(null, movesToFolder);
                } else {
                    movesForComponent.put(move.getDestinationParent().getItemId(), movesToFolder);
                }
            }
            movesToFolder.add(move);
            // The previous component is read for every move, so each must have one; a later move
            // of the same item from the same component replaces the earlier entry.
            HashMap<UUID, BasicChange> itemMovesForComponent = itemMoves.get(move.getPreviousComponent()
                    .getItemId());
            if (itemMovesForComponent == null) {
                itemMovesForComponent = new HashMap<UUID, BasicChange>();
                itemMoves.put(move.getPreviousComponent().getItemId(), itemMovesForComponent);
            }
            itemMovesForComponent.put(move.getItem().getItemId(), move);
        }
    }

    /**
     * Modifies are only grouped by component; filter touches them only when purging a component
     * and during symbolic-link validation.
     */
    public void setModifies(List<BasicChange> modifiesToFilter) throws TeamRepositoryException {
        this.modifies = new HashMap<UUID, List<BasicChange>>();
        for (BasicChange modify : modifiesToFilter) {
            if (modify.isChangeType(32)
                    && !this.clientSupportsVersionablePermissions) {
                throw new TeamRepositoryException(Messages.getString("ChangeFilter.5")); //$NON-NLS-1$
            }
            List<BasicChange> modifiesForComponent = modifies.get(modify.component().getItemId());
            if (modifiesForComponent == null) {
                modifiesForComponent = new ArrayList<BasicChange>();
                modifies.put(modify.component().getItemId(), modifiesForComponent);
            }
            modifiesForComponent.add(modify);
        }
    }

    /**
     * Ensures none of the changes involve symbolic links that the client cannot support.
     * 
     * @throws TeamRepositoryException Thrown if a change involves an unsupported symbolic link.
     */
    private void validateSymbolicLinks() throws TeamRepositoryException {
        // Walks adds, deletes, moves and modifies in turn and throws on the first offending
        // change; each kind has its own symbolic-link message key, but all share one key for
        // directory links.
        for (HashMap<UUID, BasicChange> addsForComponent : adds.values()) {
            for (BasicChange change : addsForComponent.values()) {
                if (!clientSupportsSymbolicLinks && change.getItem() instanceof ISymbolicLinkHandle) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getString("ChangeFilter.0"), //$NON-NLS-1$
                            change.getName(), new Object[] {}));
                }
                // Directory-link rejection applies only to changes that are FileAreaUpdate
                // instances.
                if (!clientSupportsTypedSymbolicLinks && change instanceof FileAreaUpdate) {
                    FileAreaUpdate update = (FileAreaUpdate)change;
                    if (update.isDirectoryLink()) {
                        throw new TeamRepositoryException(Messages.getString("ChangeFilter.4")); //$NON-NLS-1$
                    }
                }
            }
        }

        for (HashMap<UUID, BasicChange> deletesForComponent : deletes.values()) {
            for (BasicChange change : deletesForComponent.values()) {
                if (!clientSupportsSymbolicLinks && change.getItem() instanceof ISymbolicLinkHandle) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getString("ChangeFilter.1"), //$NON-NLS-1$
                            change.getName(), new Object[] {}));
                }
                if (!clientSupportsTypedSymbolicLinks && change instanceof FileAreaUpdate) {
                    FileAreaUpdate update = (FileAreaUpdate)change;
                    if (update.isDirectoryLink()) {
                        throw new TeamRepositoryException(Messages.getString("ChangeFilter.4")); //$NON-NLS-1$
                    }
                }
            }
        }

        for (HashMap<UUID, List<BasicChange>> movesForComponent : moves.values()) {
            for (List<BasicChange> movesToFolder : movesForComponent.values()) {
                for (BasicChange change : movesToFolder) {
                    if (!clientSupportsSymbolicLinks && change.getItem() instanceof ISymbolicLinkHandle) {
                        throw new TeamRepositoryException(NLS.bind(Messages.getString("ChangeFilter.2"), //$NON-NLS-1$
                                change.getName(), new Object[] {}));
                    }
                    if (!clientSupportsTypedSymbolicLinks && change instanceof FileAreaUpdate) {
                        FileAreaUpdate update = (FileAreaUpdate)change;
                        if (update.isDirectoryLink()) {
                            throw new TeamRepositoryException(Messages.getString("ChangeFilter.4")); //$NON-NLS-1$
                        }
                    }
                }
            }
        }

        for (List<BasicChange> modifiesForComponent : modifies.values()) {
            for (BasicChange change : modifiesForComponent) {
                if (!clientSupportsSymbolicLinks && change.getItem() instanceof ISymbolicLinkHandle) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getString("ChangeFilter.3"), //$NON-NLS-1$
                            change.getName(), new Object[] {}));
                }
                if (!clientSupportsTypedSymbolicLinks && change instanceof FileAreaUpdate) {
                    FileAreaUpdate update = (FileAreaUpdate)change;
                    if (update.isDirectoryLink()) {
                        throw new TeamRepositoryException(Messages.getString("ChangeFilter.4")); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Returns the filtered add {@link BasicChange} objects.
     * 
     * @return The filtered list of {@link BasicChange} objects. May be empty.
     */
    public Collection<BasicChange> getAdds() {
        // Builds a new flat list on each call from what remains after filter; order follows map
        // iteration, not input order.
        List<BasicChange> allAdds = new ArrayList<BasicChange>();
        for (HashMap<UUID, BasicChange> addsForComponent : adds.values()) {
            allAdds.addAll(addsForComponent.values());
        }

        return allAdds;
    }

    /**
     * Returns the filtered delete {@link BasicChange} objects.
     * 
     * @return The filtered list of {@link BasicChange} objects. May be empty.
     */
    public Collection<BasicChange> getDeletes() {
        List<BasicChange> allDeletes = new ArrayList<BasicChange>();
        for (HashMap<UUID, BasicChange> deletesForComponent : deletes.values()) {
            allDeletes.addAll(deletesForComponent.values());
        }

        return allDeletes;
    }

    /**
     * Returns the filtered move {@link BasicChange} objects.
     * 
     * @return The filtered list of {@link BasicChange} objects. May be empty.
     */
    public Collection<BasicChange> getMoves() {
        // Flattens both map levels, component and destination folder, into one list.
        List<BasicChange> allMoves = new ArrayList<BasicChange>();
        for (HashMap<UUID, List<BasicChange>> movesForComponent : moves.values()) {
            for (List<BasicChange> movesToFolder : movesForComponent.values()) {
                allMoves.addAll(movesToFolder);
            }
        }

        return allMoves;
    }

    /**
     * Returns the filtered modify {@link BasicChange} objects.
     * 
     * @return The filtered list of {@link BasicChange} objects. May be empty.
     */
    public Collection<BasicChange> getModifies() {
        // Concatenates each component's modifies, keeping input order within a component.
        List<BasicChange> allModifies = new ArrayList<BasicChange>();
        for (List<BasicChange> modifiesForComponent : modifies.values()) {
            allModifies.addAll(modifiesForComponent);
        }

        return allModifies;
    }

    /**
     * Returns the internal list itself, so the caller holds the same list filter appends to, and
     * edits to it change this filter's state.
     */
    public Collection<SharePoint> getShareParents() {
        return goodSharePoints;
    }
}
