/*
 * Builds a change-log tree of DTOs from a snapshot sync report. The tree has a root, optional
 * incoming and outgoing direction entries, and below them components, baselines, change sets, work
 * items, versionable paths and contributors. A caller supplies the repository, report, path
 * resolver and customizer through setChangeLogRequest, then calls run. run builds the skeleton
 * with buildTree, which bulk-prefetches components, baselines and change sets into maps and queues
 * work-item, path and contributor lookups; later passes fetch those in batches and fill the queued
 * DTOs in place. The tree is then pruned and merged by entry type, optionally rerooted under work
 * items, handed to the customizer for fixup and sorted.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.Messages;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReportFragment;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogRootEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Holds one request's inputs together with the delayed-resolution queues and complete-item caches.
 * Every build and resolve method shares these fields, so the methods only work in the order run
 * calls them: build and queue first, resolve next, prune and sort last.
 */
public class GenerateChangeLogOperation {
    /**
     * Repository used for every fetch; run reads its URI, so it must be non-null by then even
     * though setChangeLogRequest does not check it.
     */
    protected ITeamRepository repo;

    /**
     * buildTree reads the incoming and outgoing fragments from this report by flow type.
     */
    protected SnapshotSyncReport report;

    /**
     * Consulted only in resolvePaths, which runs only when the customizer asks for paths.
     */
    protected IPathResolver pathResolver;

    /**
     * Decides which entry types, directions and contributors appear, builds path display names,
     * supplies the reroot depth and gets a final fixup pass over the finished tree.
     */
    private ChangeLogCustomizer customizer;
    
    /**
     * Pairs a prefetched change set with its DTO so versionable path entries can be attached after
     * every path has been resolved in one batch.
     */
    private static class DelayedChangeSetResolution {
        final IChangeSet cs;
        
        final ChangeLogChangeSetEntryDTO dto;
        
        DelayedChangeSetResolution(IChangeSet cs, ChangeLogChangeSetEntryDTO dto) { 
            this.cs = cs;
            this.dto = dto;
        }
        
        /**
         * Turns each change into the handle chosen by findVersionableFor, tagged with the change
         * set's component; changes that yield null are skipped, so the result can be shorter than
         * changes().
         */
        public Collection<SiloedItemId<IVersionable>> getVersionables() {
            List<IChange> changes = cs.changes();
            ArrayList<SiloedItemId<IVersionable>> toResolve = new ArrayList<SiloedItemId<IVersionable>>(changes.size());
            IComponentHandle comp = cs.getComponent();
            for (IChange change : changes) {
                IVersionableHandle versionable = findVersionableFor(change);
                if (versionable == null) continue;
                toResolve.add(SiloedItemId.create(versionable, comp));
            }
            return toResolve;
        }
        
        /**
         * Appends rather than replaces, so any children the DTO already has stay in place.
         */
        public void setPaths(Collection<ChangeLogVersionableEntryDTO> entries) {
            dto.getChildEntries().addAll(entries);
        }
    }

    // picks the state of the changed item to resolve, depending on the change kind
    private static final IVersionableHandle findVersionableFor(IChange change) {
        // Kind 0 takes item(), kind 16 takes beforeState(), and any other kind takes afterState();
        // a null result is dropped by getVersionables.
        if (change.kind() == 0) {
            return change.item();
        }
        if (change.kind() == 16) {
            return change.beforeState();
        }
        return change.afterState();
    }
    
    /**
     * Collects every ContributorDTO that refers to one contributor, so that contributor is fetched
     * once and its fields are copied into all of them.
     */
    private static final class DelayedContributorResolution {
        final IContributorHandle handle;
        
        final List<ContributorDTO> dtos = new ArrayList<ContributorDTO>();
        
        DelayedContributorResolution(IContributorHandle handle) { 
            this.handle = handle;
        }
    }
    
    /**
     * Links one change set to its DTO so that work items found through the change set's links can
     * be added to that DTO.
     */
    private static final class DelayedWorkItemResolution {
        final IChangeSet changeSet;
        
        final ChangeLogChangeSetEntryDTO container;
        
        List<ChangeLogWorkItemEntryDTO> resolvedWorkItems = null;
        
        DelayedWorkItemResolution(IChangeSet cs, ChangeLogChangeSetEntryDTO container) {
            this.changeSet = cs;
            this.container = container;
        }
    }
    
    /**
     * Filled by populateChangeSets when paths are wanted and drained by resolvePaths; entries
     * follow the order in which change sets were visited.
     */
    protected List<DelayedChangeSetResolution> delayedPathResolutions = new LinkedList<DelayedChangeSetResolution>();
    
    /**
     * Keyed by contributor UUID; populateContributor adds to it and resolveContributors fetches
     * each key once.
     */
    protected HashMap<UUID, DelayedContributorResolution> delayedContributorResolutions = new HashMap<UUID, DelayedContributorResolution>();
    
    /**
     * Keyed by change set UUID, so if the same change set is populated twice the later DTO
     * replaces the earlier entry and only that DTO receives work items.
     */
    protected HashMap<UUID, DelayedWorkItemResolution> delayedWorkItemResolutions = new HashMap<UUID, DelayedWorkItemResolution>();
    
    /**
     * The three complete-item maps are filled by prefetch and read by the populate methods; a
     * lookup for an id that was not prefetched returns null.
     */
    private final Map<ItemId<IBaseline>, IBaseline> completeBaselines = new HashMap<ItemId<IBaseline>, IBaseline>();

    private final Map<ItemId<IComponent>, IComponent> completeComponents = new HashMap<ItemId<IComponent>, IComponent>();

    private final Map<ItemId<IChangeSet>, IChangeSet> completeChangeSets = new HashMap<ItemId<IChangeSet>, IChangeSet>();
    
    public GenerateChangeLogOperation() {
    }

    /**
     * Only customizer and syncReport are checked; repo and pathResolver are stored as given and
     * used later by run.
     */
    public void setChangeLogRequest(ITeamRepository repo, SnapshotSyncReport syncReport,
            IPathResolver pathResolver, ChangeLogCustomizer customizer) {
        if (customizer == null || syncReport == null) throw new IllegalArgumentException();

        this.repo = repo;
        this.report = syncReport;
        this.pathResolver = pathResolver;
        this.customizer = customizer;
    }

    public ChangeLogEntryDTO run(IProgressMonitor progress) throws TeamRepositoryException {
        // Guards against run being called before setChangeLogRequest has supplied a customizer and
        // report.
        if (customizer == null || report == null) throw new IllegalStateException();
        
        // Progress ticks match the phases below: 1 for the tree, 3 for paths, 1 for contributors
        // and 2 for work items. With every option on the total is 7; with all off it is 1.
        SubMonitor mon = SubMonitor.convert(progress, Messages.GenerateChangeLogOperation_INITIAL_STATUS,
            1 + 
            (shouldIncludePaths()? 3 : 0) + 
            (shouldIncludeContributors() ? 1 : 0) + 
            (shouldIncludeWorkItems() ? 2 : 0));

        // The root and direction entries get fresh random ids, which is why merge treats them as
        // artificial and never folds them together.
        ChangeLogRootEntryDTO root = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogRootEntryDTO();
        root.setRepositoryUri(repo.getRepositoryURI());
        root.setEntryType("clentry_root");
        root.setItemId(UUID.generate().getUuidValue());        

        ChangeLogDirectionEntryDTO outgoing = null;
        // A direction entry is created only for a flow the customizer wants; otherwise its
        // variable stays null.
        if (customizer.shouldIncludeOutgoing()) {
            outgoing = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogDirectionEntryDTO();
            outgoing.setEntryType("clentry_direction");
            outgoing.setFlowDirection("outgoing");
            outgoing.setItemId(UUID.generate().getUuidValue());
            root.getChildEntries().add(outgoing);
        }

        ChangeLogDirectionEntryDTO incoming = null;
        if (customizer.shouldIncludeIncoming()) {
            incoming = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogDirectionEntryDTO();
            incoming.setEntryType("clentry_direction");
            incoming.setFlowDirection("incoming");
            incoming.setItemId(UUID.generate().getUuidValue());
            root.getChildEntries().add(incoming);
        }

        // buildTree must come first because it fills the delayed queues that the resolve steps
        // below consume. A null direction is passed safely only because buildTree checks the same
        // customizer flags before touching it.
        buildTree(incoming, outgoing, mon.newChild(1));

        // Work items are resolved before pruning because pruneByType moves change-set children
        // under work item DTOs, which must already be attached by then.
        if (shouldIncludeWorkItems()) {
            resolveWorkItems(mon.newChild(2));
        }

        if (shouldIncludePaths()) {
            resolvePaths(mon.newChild(3));
        }

        if (shouldIncludeContributors()) {
            resolveContributors(mon.newChild(1));
        }

        // Pruning runs after all resolution, so work item and path entries already exist when type
        // filtering lifts or moves them.
        prune(root);
        
        // Rerooting happens only when the customizer returns a non-null depth, and the visitor's
        // result replaces the root.
        if (shouldMakeWorkItemsRoots()) {
            root = makeWorkItemsRoots(root);
        }
        
        customizer.postPruneFixup(root);
        
        // Sorting is the final step, so neither the customizer's fixup nor rerooting can disturb
        // the order.
        ChangeLogItemComparator.sort(root);

        return root;
    }

    private ChangeLogRootEntryDTO makeWorkItemsRoots(ChangeLogRootEntryDTO root) {
        return new WorkItemRerootVisitor(root, customizer.getWorkItemRerootDepth()).run();
    }

    /**
     * Each enabled direction gets one of the two ticks. The direction DTOs passed in are non-null
     * exactly when the same flags were true in run, provided the customizer answers consistently.
     */
    private void buildTree(ChangeLogDirectionEntryDTO incoming,
        ChangeLogDirectionEntryDTO outgoing, SubMonitor mon) throws TeamRepositoryException {
        mon.setWorkRemaining(2);

        if (customizer.shouldIncludeIncoming()) {
            populateComponents(report.get(FlowType.Incoming),
                incoming.getChildEntries(), mon.newChild(1));
        }

        if (customizer.shouldIncludeOutgoing()) {
            populateComponents(report.get(FlowType.Outgoing), outgoing
                    .getChildEntries(), mon.newChild(1));
        }

        mon.done();
    }
    
    /**
     * Removes components with change type "none" and no children, then directions with no
     * children, then filters by type. Added and removed components survive even when empty because
     * their change type is not "none".
     */
    private void prune(ChangeLogRootEntryDTO root) {
        if (customizer.shouldPruneUnchangedComponents()) {
            for (ChangeLogDirectionEntryDTO dir : root.getChildEntries()) {
                for (Iterator<ChangeLogComponentEntryDTO> i = dir.getChildEntries().iterator(); i.hasNext();) {
                    ChangeLogComponentEntryDTO component = i.next();
                    // "none" is the change type populateComponent gives to modified components
                    // before their baselines and change sets are added.
                    if ("none".equals(component.getChangeType()) && component.getChildEntries().isEmpty()) { //$NON-NLS-1$
                        i.remove();
                    }
                }
            }
        }
        
        if (customizer.shouldPruneEmptyDirections()) {
            // At this point the root's direct children are only direction entries.
            for (Iterator<ChangeLogEntryDTO> i = root.getChildEntries().iterator(); i.hasNext();) {
                ChangeLogEntryDTO dir = i.next();
                if (dir.getChildEntries().isEmpty()) {
                    i.remove();
                }
            }
        }
        
        pruneByType(root);
    }

    /**
     * Returns the entries that should stand in place of node in its parent's list: either node
     * itself with filtered children, or node's filtered children lifted one level. Children are
     * processed first, so lifting cascades; with components and baselines both excluded, change
     * sets under a baseline rise past both to the direction entry.
     */
    private List<ChangeLogEntryDTO> pruneByType(ChangeLogEntryDTO node) {
        Collection<ChangeLogEntryDTO> oldChildren = node.getChildEntries();
        List<ChangeLogEntryDTO> newChildren = new ArrayList<ChangeLogEntryDTO>(oldChildren.size());
        for (ChangeLogEntryDTO item : oldChildren) {
            newChildren.addAll(pruneByType(item));
        }
        // Lifting can bring the same item under one parent twice, for example one work item coming
        // up from two change sets; merge folds such duplicates.
        newChildren = merge(newChildren, null);

        // When change sets are hidden but work items are shown, each of the change set's work
        // items takes all its surviving children and the work items replace it; a change set with
        // no work items is replaced by its children alone.
        if ("clentry_changeset".equals(node.getEntryType())
            && !shouldIncludeChangeSets() && shouldIncludeWorkItems()) {
            ChangeLogChangeSetEntryDTO csDto = (ChangeLogChangeSetEntryDTO)node;
            if (csDto.getWorkItems().isEmpty()) return newChildren;
            
            for (ChangeLogWorkItemEntryDTO wiDto : csDto.getWorkItems()) {
                wiDto.getChildEntries().addAll(newChildren);
            }
            
            return csDto.getWorkItems();
        }

        // A kept entry reuses its own child list, so the list is cleared and refilled rather than
        // replaced.
        if (shouldInclude(node.getEntryType())) {
            oldChildren.clear();
            oldChildren.addAll(newChildren);
            return Collections.singletonList(node);
        }

        return newChildren;
    }

    /**
     * Concatenates both lists while dropping later duplicates by item id; a duplicate work item
     * instead has its children merged recursively into the first copy. A null items2 is treated as
     * empty.
     */
    private List<ChangeLogEntryDTO> merge(List<ChangeLogEntryDTO> items1, List<ChangeLogEntryDTO> items2) {
        if (items2 == null) items2 = Collections.EMPTY_LIST;
        
        HashMap<String, Integer> itemLocations = new HashMap<String, Integer>(items1.size() + items2.size());
        ArrayList<ChangeLogEntryDTO> toReturn = new ArrayList<ChangeLogEntryDTO>(items1.size() + items2.size());

        mergeList(toReturn, itemLocations, items1);
        mergeList(toReturn, itemLocations, items2);
        
        return toReturn;
    }
    
    /**
     * itemLocations is shared across both mergeList calls, so an entry in the second list can
     * match one from the first. Example: work item W with children [A] followed by W with [A, B]
     * gives one W with [A, B], because the recursive merge drops the second A and appends B.
     */
    private void mergeList(ArrayList<ChangeLogEntryDTO> toReturn, HashMap<String, Integer> itemLocations,
        List<ChangeLogEntryDTO> items) {
        for (int i = 0; i < items.size(); i++) {
            ChangeLogEntryDTO potentialDupe = items.get(i);

            Integer previousIndex = itemLocations.get(potentialDupe.getItemId());
            // Root and direction entries always go in, even when their id repeats.
            if (previousIndex == null || isArtificial(potentialDupe)) {
                itemLocations.put(potentialDupe.getItemId(), toReturn.size());
                toReturn.add(potentialDupe);
                continue;
            }

            ChangeLogEntryDTO dto = toReturn.get(previousIndex);
            // Duplicates of any other type are dropped, and the first copy stays unchanged.
            if ("clentry_workitem".equals(dto.getEntryType())) {
                List<ChangeLogEntryDTO> newChildren = merge(dto.getChildEntries(), potentialDupe
                        .getChildEntries());
                dto.getChildEntries().clear();
                dto.getChildEntries().addAll(newChildren);
            }
        }
    }

    /**
     * Prefetch takes two of the three ticks; the remaining tick is shared by the modified
     * components.
     */
    private void populateComponents(SnapshotSyncReportFragment frag,
        List<ChangeLogEntryDTO> comps, SubMonitor mon) throws TeamRepositoryException {
        Map<ItemId<IComponent>, ComponentSyncReportFragment> modifications = frag
                .getComponentModifications();
        Set<ItemId<IComponent>> additions = frag.getComponentChanges().getAdditions();
        Set<ItemId<IComponent>> deletions = frag.getComponentChanges().getRemovals();

        mon.setWorkRemaining(3);

        // Prefetch must finish first because every populate call below reads components, baselines
        // and change sets from the complete-item maps it fills.
        prefetch(modifications, additions, deletions, mon.newChild(2));

        for (Map.Entry<ItemId<IComponent>, ComponentSyncReportFragment> comp : modifications
                .entrySet()) {
            populateComponent(comps, completeComponents.get(comp.getKey()),
                comp.getValue(), mon.newChild(1));
        }

        // Added and removed components get a bare entry with no baselines or change sets.
        for (ItemId<IComponent> comp : additions) {
            populateComponentAddition(comps, completeComponents.get(comp));
        }

        for (ItemId<IComponent> comp : deletions) {
            populateComponentDeletion(comps, completeComponents.get(comp));            
        }
    }

    /**
     * Fetches the components of all three sets in one request, then the baselines and the
     * net-change change sets of modified components in one request each, storing the results in
     * the complete-item maps by id. Cancellation is checked between the fetches.
     */
    private void prefetch(Map<ItemId<IComponent>, ComponentSyncReportFragment> modifications,
        Set<ItemId<IComponent>> additions, Set<ItemId<IComponent>> removals, SubMonitor mon)
            throws TeamRepositoryException {
        if (mon.isCanceled()) throw new OperationCanceledException();

        mon.subTask(Messages.GenerateChangeLogOperation_STATUS_PREFETCH);
        mon.setWorkRemaining(3);

        mon.setTaskName(Messages.GenerateChangeLogOperation_PREFETCH_COMPONENTS);
        List<IComponentHandle> compHandles = new ArrayList<IComponentHandle>(modifications.size() + additions.size()
                + removals.size());
        compHandles.addAll(ItemLists.idsToHandles(modifications.keySet()));
        compHandles.addAll(ItemLists.idsToHandles(additions));
        compHandles.addAll(ItemLists.idsToHandles(removals));
        
        List<IComponent> components = repo.itemManager().fetchCompleteItems(compHandles,
            0, mon.newChild(1));
        ItemLists.updateIdMap(completeComponents, components);

        List<ItemId<IBaseline>> baselineIds = new ArrayList<ItemId<IBaseline>>();
        List<ItemId<IChangeSet>> csHandles = new ArrayList<ItemId<IChangeSet>>();
        // The baseline ids and net-change change set ids of every modified fragment are gathered
        // here for the two batched fetches below.
        for (ComponentSyncReportFragment frag : modifications.values()) {
            baselineIds.addAll(frag.getBaselines());
            csHandles.addAll(frag.computeNetChange(repo, mon.newChild(1)).getChangeSets());
        }

        if (mon.isCanceled()) throw new OperationCanceledException();
        mon.setTaskName(Messages.GenerateChangeLogOperation_PREFETCH_BASELINES);
        List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(
            ItemLists.idsToHandles(baselineIds), 0, mon.newChild(1));
        ItemLists.updateIdMap(completeBaselines, baselines);

        if (mon.isCanceled()) throw new OperationCanceledException();
        mon.setTaskName(Messages.GenerateChangeLogOperation_PREFETCH_CHANGESETS);
        List<IChangeSet> changesets = repo.itemManager().fetchCompleteItems(
            ItemLists.idsToHandles(csHandles), 0, mon.newChild(1));
        ItemLists.updateIdMap(completeChangeSets, changesets);
    }

    /**
     * Resolves the versionables of every queued change set in a single pathResolver call, then
     * builds one versionable entry per versionable and appends the entries to that change set's
     * DTO.
     */
    private void resolvePaths(SubMonitor mon) throws TeamRepositoryException {
        mon.subTask(Messages.GenerateChangeLogOperation_RESOLVING_PATHS_IN_CHANGE_SET);

        ArrayList<SiloedItemId<IVersionable>> allVersionables = new ArrayList<SiloedItemId<IVersionable>>(delayedPathResolutions.size() * 10);

        // Keyed by instance identity, so getVersionables runs once per resolution and the same
        // list is reused when entries are built.
        IdentityHashMap<DelayedChangeSetResolution, Collection<SiloedItemId<IVersionable>>> pathMapping = new IdentityHashMap<DelayedChangeSetResolution, Collection<SiloedItemId<IVersionable>>>();
        for (DelayedChangeSetResolution r : delayedPathResolutions) {
            Collection<SiloedItemId<IVersionable>> v = r.getVersionables();
            allVersionables.addAll(v);
            pathMapping.put(r, v);
        }
        
        Map<SiloedItemId<IVersionable>, VersionablePath> paths = pathResolver.resolve(allVersionables, mon);
        
        // Each resolution only touches its own DTO, so walking the queue backwards does not change
        // which entries a DTO receives.
        for (int i = delayedPathResolutions.size() - 1; i >= 0; i--) {
            DelayedChangeSetResolution r = delayedPathResolutions.get(i);

            Collection<SiloedItemId<IVersionable>> versionables = pathMapping.get(r);
            ArrayList<ChangeLogVersionableEntryDTO> populatedPaths = new ArrayList<ChangeLogVersionableEntryDTO>(paths.size());
            for (SiloedItemId<IVersionable> item : versionables) {
                VersionablePath path = paths.get(item);
                ChangeLogVersionableEntryDTO fsItem = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogVersionableEntryDTO();
                fsItem.setItemId(item.getItemId().getItemUUID().getUuidValue());
                fsItem.setEntryType("clentry_versionable");
                // The customizer turns the segments and the resolved flag into the display name,
                // while the raw segments are also copied into the entry.
                fsItem.setEntryName(customizer.makeVersionablePath(path.getStringSegments(), path.isResolved()));
                fsItem.setResolved(path.isResolved());
                for (final String segment : path.getStringSegments()) {
                    fsItem.getSegments().add(segment);
                }
                populatedPaths.add(fsItem);
            }
            r.setPaths(populatedPaths);
        }

    }

    /**
     * Fetches all queued contributors in one request and copies id, user id, name and email into
     * every DTO waiting on each one. Handles and DTO lists are built in the same pass over the
     * map, so the fetched list is read by index against dtoLists.
     */
    private void resolveContributors(SubMonitor mon) throws TeamRepositoryException {
        mon.subTask(Messages.GenerateChangeLogOperation_RESOLVING_CONTRIBUTORS);
        ArrayList<IContributorHandle> handles = new ArrayList<IContributorHandle>(delayedContributorResolutions.size());
        ArrayList<List<ContributorDTO>> dtoLists = new ArrayList<List<ContributorDTO>>(delayedContributorResolutions.size());
        
        for (DelayedContributorResolution c : delayedContributorResolutions.values()) {
            handles.add(c.handle);
            dtoLists.add(c.dtos);
        }
        
        List<IContributor> contributors = repo.itemManager().fetchCompleteItems(handles, 0, mon);
        
        for (int i = 0; i < contributors.size(); i++) {
            IContributor contrib = contributors.get(i);
            // A null result leaves that contributor's DTOs unfilled.
            if (contrib == null) continue;
            for (ContributorDTO dto : dtoLists.get(i)) {
                dto.setContributorItemId(contrib.getItemId().getUuidValue());
                dto.setUserId(contrib.getUserId());
                dto.setFullName(contrib.getName());
                dto.setEmailAddress(contrib.getEmailAddress());
            }
        }
    }

    /**
     * Fetches link summaries for all queued change sets, then the links, then the linked work
     * items, one request each, and adds a work item DTO to every change set DTO that links to that
     * work item.
     */
    private void resolveWorkItems(SubMonitor mon) throws TeamRepositoryException {
        assert shouldIncludeWorkItems();
        
        if (mon.isCanceled()) throw new OperationCanceledException();
        mon.subTask(Messages.GenerateChangeLogOperation_RESOLVING_WORKITEMS);
        mon.setWorkRemaining(3);
        
        ArrayList<IChangeSet> cses = new ArrayList<IChangeSet>(delayedWorkItemResolutions.size());
        for (DelayedWorkItemResolution wiRes : delayedWorkItemResolutions.values()) {
            cses.add(wiRes.changeSet);
        }
        
        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
        // An empty queue skips the server call and uses an empty list, so the later fetches
        // receive empty handle lists.
        List<IChangeSetLinkSummary> summaries = cses.isEmpty() ? Collections.EMPTY_LIST
            : wm.getChangeSetLinkSummary(cses, mon.newChild(1));

        ArrayList<ILinkHandle> linkHandles = new ArrayList<ILinkHandle>(
            delayedWorkItemResolutions.size());
        for (IChangeSetLinkSummary summary : summaries) {
            linkHandles.addAll(summary.getLinks());
        }
        
        List<ILink> links = repo.itemManager().fetchCompleteItems(linkHandles,
            0, mon.newChild(1));
        linkHandles = null;

        Map<UUID, List<UUID>> workItem2changeSet = new HashMap<UUID, List<UUID>>();
        List<IManagedItemHandle> wiHandles = new ArrayList<IManagedItemHandle>(delayedWorkItemResolutions
            .size());
        // map each linked work item to the change sets linking to it
        for (ILink link : links) {
            IReference targetRef = link.getTargetRef();
            // Only links whose source and target are both item references are used; the target is
            // taken as the work item and the source's item id as the change set UUID.
            if (!targetRef.isItemReference() || !link.getSourceRef().isItemReference()) continue;

            IManagedItemHandle wiHandle = (IManagedItemHandle)((IItemReference)targetRef).getReferencedItem();
            List<UUID> changes = workItem2changeSet.get(wiHandle.getItemId());
            if (changes == null) {
                changes = new ArrayList<UUID>(2);
                workItem2changeSet.put(wiHandle.getItemId(), changes);
                // wiHandles gets each work item once, in first-seen order, so one fetch covers a
                // work item linked from several change sets.
                wiHandles.add(wiHandle);
            }
            changes.add(((IItemReference)link.getSourceRef()).getReferencedItem().getItemId());
        }

        List<IManagedItem> wis = repo.itemManager().fetchCompleteItems(wiHandles, 0,
            mon.newChild(1));
        // Each fetched work item is matched back by its id to every change set that linked it; a
        // work item linked from two change sets gets a separate DTO in each.
        for (int i = 0; i < wis.size(); i++) {
            //add the information on to the correct resolution places
            for (UUID csUuid : workItem2changeSet.get(wis.get(i).getItemId())) {

                DelayedWorkItemResolution res = delayedWorkItemResolutions.get(csUuid);
                // A linking change set that was never queued is logged and skipped.
                if (res == null) {
                    LoggingHelper.log(FileSystemStatus.getStatusFor(IStatus.ERROR, Messages.GenerateChangeLogOperation_MISSING_CHANGESET, null));
                    continue;
                }

                ChangeLogWorkItemEntryDTO wiDto = populateWorkItemByReflection(res, wis.get(i));
                
                res.container.getWorkItems().add(wiDto);
                if (res.resolvedWorkItems == null) {
                    res.resolvedWorkItems = new ArrayList<ChangeLogWorkItemEntryDTO>(2);
                }

                res.resolvedWorkItems.add(wiDto);
            }
        }

    }

    /**
     * getId, getHTMLSummary and, when contributors are wanted, getResolver are looked up on the
     * item's runtime class and invoked by name. Any failure is logged and the DTO is still
     * returned with its entry type, item id and whatever fields were set before the failure.
     */
    private ChangeLogWorkItemEntryDTO populateWorkItemByReflection(DelayedWorkItemResolution res, IManagedItem managedItem) {
        ChangeLogWorkItemEntryDTO wiDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogWorkItemEntryDTO();
        wiDto.setEntryType("clentry_workitem");
        wiDto.setItemId(managedItem.getItemId().getUuidValue());
        try {
            Class<? extends IManagedItem> type = managedItem.getClass();
            Method idMethod = type.getMethod("getId");
            int id = ((Integer)idMethod.invoke(managedItem)).intValue();
            wiDto.setWorkItemNumber(id);
            Method summaryMethod = type.getMethod("getHTMLSummary");
            // The HTML summary is flattened to plain text to become the entry name.
            String summary = ((XMLString)summaryMethod.invoke(managedItem)).getPlainText();
            wiDto.setEntryName(summary);
            
            if (shouldIncludeContributors()) {
                Method resolverMethod = type.getMethod("getResolver");
                IContributorHandle resolver = (IContributorHandle)resolverMethod.invoke(managedItem);
                wiDto.setResolver(populateContributor(resolver));
            }
        } catch (Exception e) {
            LoggingHelper.log(FileSystemStatus.getStatusFor(IStatus.ERROR,
                Messages.GenerateChangeLogOperation_REFLECTION_FAILED, e));
        }
        return wiDto;
    }

    /**
     * Creates the component entry with change type "none" and fills it with baselines (4 of 7
     * ticks) and then change sets (3 ticks); prune removes it later if it stays empty and the
     * customizer asks for that.
     */
    private void populateComponent(List<ChangeLogEntryDTO> container, IComponent comp,
        ComponentSyncReportFragment componentSyncReportFragment, SubMonitor mon) throws TeamRepositoryException {
        if (mon.isCanceled()) throw new OperationCanceledException();

        mon.setWorkRemaining(7);

        ChangeLogComponentEntryDTO compEntry = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogComponentEntryDTO();
        compEntry.setEntryName(comp.getName());
        compEntry.setItemId(comp.getItemId().getUuidValue());
        compEntry.setEntryType("clentry_component");
        compEntry.setChangeType("none");
        container.add(compEntry);

        // From here on container is the component's own child list, so baselines and change sets
        // nest under the component.
        container = compEntry.getChildEntries();
        populateBaselines(container, comp, componentSyncReportFragment, mon.newChild(4));
        populateChangeSets(container, componentSyncReportFragment.getChangeSets().getChangeSets(), mon
                .newChild(3));
    }

    /**
     * Unlike a modified component, the entry gets no children; the change type "addComponent"
     * alone marks the addition.
     */
    private void populateComponentAddition(Collection<ChangeLogEntryDTO> comps, IComponent comp)
            throws TeamRepositoryException {

        ChangeLogComponentEntryDTO compEntry = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogComponentEntryDTO();
        compEntry.setEntryName(comp.getName());
        compEntry.setItemId(comp.getItemId().getUuidValue());
        compEntry.setEntryType("clentry_component");
        compEntry.setChangeType("addComponent");

        comps.add(compEntry);

    }

    /**
     * Works like populateComponentAddition but marks the entry with change type "removeComponent".
     */
    private void populateComponentDeletion(Collection<ChangeLogEntryDTO> comps, IComponent comp)
            throws TeamRepositoryException {

        ChangeLogComponentEntryDTO compEntry = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogComponentEntryDTO();
        compEntry.setEntryName(comp.getName());
        compEntry.setItemId(comp.getItemId().getUuidValue());
        compEntry.setEntryType("clentry_component");
        compEntry.setChangeType("removeComponent");

        comps.add(compEntry);

    }	

    /**
     * Builds one DTO per change set id, in list order, from the prefetched change set. It queues
     * each DTO for work item and path resolution when those are enabled. Two ticks are reserved
     * per change set, and populateChangeSet receives one of them.
     */
    private void populateChangeSets(List<ChangeLogEntryDTO> container,
        List<ItemId<IChangeSet>> changeSets, SubMonitor mon) throws TeamRepositoryException {
        if (mon.isCanceled()) throw new OperationCanceledException();

        mon.setWorkRemaining(changeSets.size() * 2);

        for (int i = 0; i < changeSets.size(); i++) {
            IChangeSet cs = completeChangeSets.get(changeSets.get(i));
            ChangeLogChangeSetEntryDTO dto = populateChangeSet(cs, mon.newChild(1));

            if (shouldIncludeWorkItems()) {
                delayedWorkItemResolutions.put(cs.getItemId(), new DelayedWorkItemResolution(cs, dto));
            }
            if (shouldIncludePaths()) {
                delayedPathResolutions.add(new DelayedChangeSetResolution(cs, dto));
            }
            container.add(dto);
        }
    }

    /**
     * The creator is a pending ContributorDTO that resolveContributors fills later. It is set only
     * when change sets are shown, and populateContributor returns null unless contributors are
     * shown too. The date is the change set's last change date.
     */
    private ChangeLogChangeSetEntryDTO populateChangeSet(IChangeSet cs, SubMonitor mon) {
        ChangeLogChangeSetEntryDTO dto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogChangeSetEntryDTO();
        dto.setEntryType("clentry_changeset");
        dto.setItemId(cs.getItemId().getUuidValue());
        dto.setEntryName(cs.getComment());
        if (shouldIncludeChangeSets()) {
        	dto.setCreator(populateContributor(cs.getAuthor()));
        }
        dto.setCreationDate(new Timestamp(cs.getLastChangeDate().getTime()));
        
        return dto;
    }

    /**
     * Baselines are processed from last to first; each is compared with the one after it, or with
     * the common ancestor for the last, and the change sets that differ go under the baseline
     * entry. Example with [B0, B1, B2]: B2 is compared with the common ancestor, B1 with B2, and
     * B0 with B1. Each baseline uses five ticks: one for the net change, one for the comparison
     * and three for its change sets.
     */
    private void populateBaselines(List<ChangeLogEntryDTO> container, IComponent comp,
        ComponentSyncReportFragment mods, SubMonitor mon) throws TeamRepositoryException {
        if (mon.isCanceled()) throw new OperationCanceledException();

        mon = SubMonitor.convert(mon, mods.getBaselines().size() * 5 + 1);

        List<ItemId<IBaseline>> blIds = mods.getBaselines();
        for (int i = mods.getBaselines().size() - 1; i >= 0; i--) {
            IBaseline baseline = completeBaselines.get(blIds.get(i));

            ChangeLogBaselineEntryDTO dto = FilesystemRestClientDTOchangelogFactory.eINSTANCE
                .createChangeLogBaselineEntryDTO();
            dto.setEntryName(baseline.getName());
            dto.setItemId(baseline.getItemId().getUuidValue());

            dto.setBaselineId(baseline.getId());

            dto.setEntryType("clentry_baseline");
            // The creator is recorded only when baselines are shown; the creation date is always
            // copied.
            if (shouldIncludeBaselines()) {
                dto.setCreator(populateContributor(baseline.getCreator()));
            }
            dto.setCreationDate(new Timestamp(baseline.getCreationDate().getTime()));
            container.add(dto);

            ItemId<IBaseline> current = mods.getBaselines().get(i);
            ItemId<IBaseline> prev;
            if (i + 1 == mods.getBaselines().size()) {
                prev = mods.commonAncestor();
            } else {
                prev = mods.getBaselines().get(i + 1);
            }

            HashSet<ItemId<IChangeSet>> allChangeSets = new HashSet<ItemId<IChangeSet>>();
            allChangeSets.addAll(mods.computeNetChange(repo, mon.newChild(1)).getChangeSets());
            
            // The fragment's full set of net-change change set ids is passed along with the two
            // baselines being compared.
            List<ItemId<IChangeSet>> differentChangeSets = SyncViewDTOUtil.fetchDifferentChangeSets(repo,
                current, prev, allChangeSets, mon.newChild(1));

            populateChangeSets(dto.getChildEntries(), differentChangeSets, mon.newChild(3));
        }

    }
    
    /**
     * Returns null when contributors are off. Otherwise it returns a blank DTO registered under
     * the contributor's UUID, so repeated calls for one contributor share a single later fetch.
     */
    private ContributorDTO populateContributor(IContributorHandle contrib) {
        if (!customizer.shouldIncludeContributors()) return null;
        
        ContributorDTO dto = FilesystemRestClientDTOcoreFactory.eINSTANCE.createContributorDTO();

        DelayedContributorResolution res = delayedContributorResolutions.get(contrib.getItemId());
        if (res == null) {
            res = new DelayedContributorResolution(contrib);
            delayedContributorResolutions.put(contrib.getItemId(), res);
        }
        
        res.dtos.add(dto);
        return dto;
    }

    /**
     * Root and direction entries are created with fresh random ids, so merge never treats them as
     * duplicates.
     */
    private boolean isArtificial(ChangeLogEntryDTO dto) {
        return "clentry_direction".equals(dto.getEntryType())
            || "clentry_root".equals(dto.getEntryType());
    }
    
    /**
     * Maps each entry type to its customizer flag; the root is always kept, and an unknown type
     * throws, so any new entry type needs a case here before pruneByType meets it.
     */
    private boolean shouldInclude(String type) {
        if ("clentry_root".equals(type)) return true;
        if ("clentry_direction".equals(type)) return customizer.shouldIncludeDirection();
        if ("clentry_component".equals(type)) return customizer.shouldIncludeComponents();
        if ("clentry_baseline".equals(type)) return customizer.shouldIncludeBaselines();
        if ("clentry_workitem".equals(type)) return customizer.shouldIncludeWorkItems();
        if ("clentry_changeset".equals(type)) return customizer.shouldIncludeChangeSets();
        if ("clentry_versionable".equals(type)) return customizer.shouldIncludePaths();

        throw new IllegalArgumentException();
    }

    private boolean shouldIncludePaths() {
        return customizer.shouldIncludePaths();
    }

    private boolean shouldIncludeChangeSets() {
        return customizer.shouldIncludeChangeSets();
    }

    private boolean shouldIncludeWorkItems() {
        return customizer.shouldIncludeWorkItems();
    }

    private boolean shouldIncludeBaselines() {
        return customizer.shouldIncludeBaselines();
    }
    
    private boolean shouldIncludeContributors() {
        return customizer.shouldIncludeContributors();
    }
    
    /**
     * A non-null reroot depth is the only thing that switches rerooting on.
     */
    private boolean shouldMakeWorkItemsRoots() {
        if (customizer.getWorkItemRerootDepth() != null) return true;
        return false;
    }
}
