/*
 * Builds a tree of change-log DTOs from a snapshot sync report. The tree runs from a root, to a
 * direction (incoming or outgoing), to components, baselines, change sets and versionables, with
 * work items and OSLC links attached. setChangeLogRequest must be called before run. run first
 * builds the skeleton from items that prefetch has cached in maps, and queues every change set and
 * contributor in per-repository maps keyed by repository ID. It then fills those queued DTOs in
 * place with batched repository calls for work items and links, versionable paths and version
 * identifiers, and contributors. Last, it prunes the tree to the entry types the customizer keeps,
 * merges duplicate entries by item ID, can re-root under work items, and sorts the result.
 */
package com.ibm.team.filesystem.rcp.core.internal.changelog;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.Messages;
import com.ibm.team.filesystem.client.internal.calm.OslcLinkUtil;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReportFragment;
import com.ibm.team.filesystem.common.changemodel.IComparePathResolver;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogRootEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntry2DTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogFactory;
import com.ibm.team.filesystem.common.internal.rest.client.core.ContributorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.FilesystemRestClientDTOcoreFactory;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Meant for one request per run: the item caches and the delayed-resolution maps are filled during
 * run and no method here clears them, so a second run on the same instance sees the entries left
 * by the first.
 */
public class GenerateChangeLogOperation {

    /**
     * Pairs a fetched change set with its DTO and its flow direction. Work items, OSLC links and
     * versionable paths can then be attached to the DTO after every change set in the report is
     * known, using one batched call per repository instead of one call per change set.
     */
    private static class DelayedChangeSetResolution {
        final IChangeSet cs;

        final ChangeLogChangeSetEntryDTO dto;

        final FlowType direction;

        DelayedChangeSetResolution(IChangeSet cs,
            ChangeLogChangeSetEntryDTO dto,
            FlowType direction) {
            super();
            this.cs = cs;
            this.dto = dto;
            this.direction = direction;
        }

        public IChangeSet getChangeSet() {
            return cs;
        }

        /**
         * Builds the keys for path resolution: one per change, made from the handle that
         * findVersionableFor chooses plus the change set's component. Changes whose chosen handle
         * is null are skipped, so the result can be shorter than the change list.
         */
        public Collection<SiloedItemId<IVersionable>> getVersionables() {
            List<IChange> changes = cs.changes();
            ArrayList<SiloedItemId<IVersionable>> toResolve = new ArrayList<SiloedItemId<IVersionable>>(changes.size());
            IComponentHandle comp = cs.getComponent();
            for (IChange change : changes) {
                IVersionableHandle versionable = findVersionableFor(change);
                if (versionable == null) {
                    continue;
                }
                toResolve.add(SiloedItemId.<IVersionable>create(versionable, comp));
            }
            return toResolve;
        }

        /**
         * Returns the same handles as getVersionables, except that a change of kind 16 uses its
         * item handle instead of its before-state. resolveVersionables creates one versionable
         * entry per handle returned here and looks up its path with a key built from this handle
         * and the component.
         */
        public Collection<IVersionableHandle> getVersionableHandles() {
            List<IChange> changes = cs.changes();
            Collection<IVersionableHandle> handles = new ArrayList<IVersionableHandle>(changes.size());
            for (IChange change : changes) {
                IVersionableHandle versionable = findVersionableFor(change);
                // For kind 16 this overrides the before-state that findVersionableFor returned.
                if (change.kind() == 16) {
                    versionable = change.item();
                }
                if (versionable == null) {
                    continue;
                }
                handles.add(versionable);
            }
            return handles;
        }

        /**
         * Appends the entries to the change set DTO's existing children. resolveVersionables calls
         * this once per queued change set.
         */
        public void setPaths(Collection<ChangeLogVersionableEntryDTO> entries) {
            dto.getChildEntries().addAll(entries);
        }
    }

    /**
     * Chooses which handle of a change stands for the versionable: the item handle for kind 0, the
     * before-state for kind 16, and the after-state for every other kind. Callers skip a change
     * when the chosen handle is null.
     */
    private static final IVersionableHandle findVersionableFor(IChange change) {
        if (change.kind() == 0) {
            return change.item();
        } else if (change.kind() == 16) {
            return change.beforeState();
        }
        return change.afterState();
    }

    /**
     * One instance per contributor per repository. It collects every ContributorDTO made for that
     * contributor, so a single fetch in resolveContributors fills all of them. For example, a
     * contributor who authored three change sets and created one baseline ends up with four DTOs
     * in this list.
     */
    private static final class DelayedContributorResolution {
        final IContributorHandle handle;

        final List<ContributorDTO> dtos = new ArrayList<ContributorDTO>();

        DelayedContributorResolution(IContributorHandle handle) {
            super();
            this.handle = handle;
        }
    }

    /**
     * Fallback repository whenever the report has no repository for a direction or repository ID.
     * It also supplies the root's repository ID and URI, so run needs it to be non-null.
     */
    protected ITeamRepository primaryRepo;

    /** The report to process. **/
    protected SnapshotSyncReport report;

    /**
     * When it also implements IComparePathResolver, the flow direction is passed along with the
     * versionables; otherwise only the versionables are passed.
     */
    protected IPathResolver pathResolver;

    /**
     * Required by both setChangeLogRequest and run. It decides which entry types survive pruning,
     * which pruning steps run, whether to re-root under work items, and how versionable paths are
     * turned into display names.
     */
    private ChangeLogCustomizer customizer;

    /**
     * Change sets waiting for work item, link and path resolution, keyed by repository ID and
     * then by change set ID.
     */
    protected Map<UUID, Map<UUID, DelayedChangeSetResolution>> delayedResolutions = new HashMap<UUID, Map<UUID, DelayedChangeSetResolution>>();

    /**
     * Contributors waiting to be fetched, keyed by repository ID and then by contributor item ID.
     * populateContributor fills this map during tree building, and resolveContributors reads it in
     * one pass near the end of run.
     */
    protected Map<UUID, Map<UUID, DelayedContributorResolution>> delayedContributorResolutions = new HashMap<UUID, Map<UUID, DelayedContributorResolution>>();

    /**
     * Caches of fully fetched items keyed by item ID, filled by prefetch before any DTO is built.
     * populateComponents skips a component that is missing from completeComponents; baselines are
     * cached only when baselines are included.
     */
    private final Map<ItemId<IBaseline>, IBaseline> completeBaselines = new HashMap<ItemId<IBaseline>, IBaseline>();

    private final Map<ItemId<IComponent>, IComponent> completeComponents = new HashMap<ItemId<IComponent>, IComponent>();

    private final Map<ItemId<IChangeSet>, IChangeSet> completeChangeSets = new HashMap<ItemId<IChangeSet>, IChangeSet>();

    public GenerateChangeLogOperation() {
        super();
    }

    /**
     * Must be called before run. customizer and syncReport must be non-null, or an
     * IllegalArgumentException is thrown; repo and pathResolver are stored without a check.
     */
    public void setChangeLogRequest(ITeamRepository repo, SnapshotSyncReport syncReport, IPathResolver pathResolver, ChangeLogCustomizer customizer) {
        if (customizer == null || syncReport == null) {
            throw new IllegalArgumentException();
        }
        this.primaryRepo = repo;
        this.report = syncReport;
        this.pathResolver = pathResolver;
        this.customizer = customizer;
    }

    /**
     * Maps a repository ID from the delayed-resolution maps back to a repository. It checks the
     * incoming repository, then the outgoing one, and falls back to primaryRepo when neither is
     * present or neither matches.
     */
    private ITeamRepository getRepository(UUID repoId) {
        ITeamRepository incoming = this.report.getIncoming().getRepository();
        if (incoming != null && incoming.getId().equals(repoId)) {
            return incoming;
        }

        ITeamRepository outgoing = this.report.getOutgoing().getRepository();
        if (outgoing != null && outgoing.getId().equals(repoId)) {
            return outgoing;
        }

        return this.primaryRepo;
    }

    /**
     * Returns the repository of the given direction, or primaryRepo when that direction has no
     * repository or the flow type is neither incoming nor outgoing. Change sets and contributors
     * are queued under the ID of the repository chosen here.
     */
    private ITeamRepository getRepository(FlowType direction) {
        ITeamRepository repository = null;
        if (FlowType.Incoming.equals(direction)) {
            repository = this.report.getIncoming().getRepository();
        } else if (FlowType.Outgoing.equals(direction)) {
            repository = this.report.getOutgoing().getRepository();
        }

        return repository != null ? repository : this.primaryRepo;
    }

    /**
     * Fails with IllegalStateException if setChangeLogRequest was not called first. The order of
     * steps matters: resolution needs the queues that buildTree fills, pruning needs the children
     * that resolution attaches, and sorting comes last so it also orders whatever postPruneFixup
     * changes.
     */
    public ChangeLogEntryDTO run(IProgressMonitor progress) throws TeamRepositoryException {
        if (this.customizer == null || this.report == null) {
            throw new IllegalStateException();
        }
        // intialize the monitor
        final SubMonitor mon = SubMonitor.convert(progress, Messages.GenerateChangeLogOperation_INITIAL_STATUS, 1 + (shouldIncludePaths() ? 3 : 0) +
            (shouldIncludeContributors() ? 1 : 0) + (shouldIncludeWorkItems() ? 2 : 0) + (shouldIncludeVersionIdentifiers() ? 1 : 0));

        // construct the change log
        ChangeLogRootEntryDTO root = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogRootEntryDTO();
        // The root describes primaryRepo even when a direction's items come from another
        // repository.
        root.setRepositoryId(this.primaryRepo.getId().getUuidValue());
        root.setRepositoryUri(this.primaryRepo.getRepositoryURI());
        root.setEntryType("clentry_root"); //$NON-NLS-1$
        // The root and direction entries get freshly generated IDs, which never match a real
        // item's ID. mergeList also always keeps these entry types as they are.
        root.setItemId(UUID.generate().getUuidValue());
        ChangeLogDirectionEntryDTO outgoing = null;
        // Outgoing is added before incoming. A direction's DTO stays null when the customizer
        // excludes it, and buildTree does not touch that direction.
        if (this.customizer.shouldIncludeOutgoing()) {
            outgoing = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogDirectionEntryDTO();
            outgoing.setEntryType("clentry_direction"); //$NON-NLS-1$
            outgoing.setFlowDirection("outgoing"); //$NON-NLS-1$
            outgoing.setEntryName(com.ibm.team.filesystem.rcp.core.internal.Messages.BaseChangeLogEntryVisitor_OUTGOING);
            outgoing.setItemId(UUID.generate().getUuidValue());
            root.getChildEntries().add(outgoing);
        }

        ChangeLogDirectionEntryDTO incoming = null;
        if (this.customizer.shouldIncludeIncoming()) {
            incoming = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogDirectionEntryDTO();
            incoming.setEntryType("clentry_direction"); //$NON-NLS-1$
            incoming.setFlowDirection("incoming"); //$NON-NLS-1$
            incoming.setEntryName(com.ibm.team.filesystem.rcp.core.internal.Messages.BaseChangeLogEntryVisitor_INCOMING);
            incoming.setItemId(UUID.generate().getUuidValue());
            root.getChildEntries().add(incoming);
        }

        // build the tree
        buildTree(incoming, outgoing, mon.newChild(1));

        // resolve the work items
        if (shouldIncludeWorkItems() || shouldIncludeOslcLinks()) {
            // Each repository's queued change sets are resolved as a separate batch with its own
            // 2-tick child monitor.
            for (UUID repoId : this.delayedResolutions.keySet()) {
                ITeamRepository repo = getRepository(repoId);
                resolveWorkItemsOlscLinks(repo, this.delayedResolutions.get(repoId), mon.newChild(2));
            }
        }

        // resolve the paths
        if (shouldIncludePaths()) {
            // Version identifiers are only fetched inside resolveVersionables, which runs only
            // under this condition. They therefore appear only when paths are included too; the
            // work grows from 3 to 4 ticks when they are.
            int work = 0;
            if (shouldIncludePaths()) {
                work = work + 3;
            }
            if (shouldIncludeVersionIdentifiers()) {
                work = work + 1;
            }
            for (UUID repoId : this.delayedResolutions.keySet()) {
                ITeamRepository repo = getRepository(repoId);
                resolveVersionables(repo, this.delayedResolutions.get(repoId), mon.newChild(work));
            }
        }

        // resolve contributors
        if (shouldIncludeContributors()) {
            resolveContributors(mon.newChild(1));
        }

        // prune/rewrite the tree
        prune(root);

        // Re-rooting happens only when the customizer gives a non-null depth, and it may return a
        // different root object.
        if (shouldMakeWorkItemsRoots()) {
            root = makeWorkItemsRoots(root);
        }

        this.customizer.postPruneFixup(root);

        // sort the tree
        ChangeLogItemComparator.sort(root);

        // return the root
        return root;
    }

    /**
     * Runs a WorkItemRerootVisitor over the pruned tree at the customizer's depth and returns the
     * root that the visitor produces.
     */
    private ChangeLogRootEntryDTO makeWorkItemsRoots(ChangeLogRootEntryDTO root) {
        return new WorkItemRerootVisitor(root, this.customizer.getWorkItemRerootDepth()).run();
    }

    /**
     * This method builds the init tree.
     */
    private void buildTree(ChangeLogDirectionEntryDTO incoming, ChangeLogDirectionEntryDTO outgoing, SubMonitor mon) throws TeamRepositoryException {
        // One tick per direction. incoming and outgoing are null only when the matching customizer
        // flag is off, and the same flags guard every use of them here.
        mon.setWorkRemaining(2);
        // populate the incoming components
        if (this.customizer.shouldIncludeIncoming()) {
            // The opposite direction's fragment is also passed, so component additions and
            // removals on the other side are mirrored into this direction.
            populateComponents(FlowType.Incoming, this.report.get(FlowType.Incoming), this.report.get(FlowType.Outgoing), incoming.getChildEntries(), mon.newChild(1));
        }
        // populate the outgoing components
        if (this.customizer.shouldIncludeOutgoing()) {
            populateComponents(FlowType.Outgoing, this.report.get(FlowType.Outgoing), this.report.get(FlowType.Incoming), outgoing.getChildEntries(), mon.newChild(1));
        }
        mon.done();
    }

    /**
     * This method prunes the change log by removing the empty directions, empty components and
     * moving the elements to the correct level on the tree.
     */
    private void prune(ChangeLogRootEntryDTO root) {
        // prune unchanged components if requested
        if (this.customizer.shouldPruneUnchangedComponents()) {
            // Only components of change type "none" that have no children are removed. Added and
            // removed component entries stay even though they never have children.
            for (ChangeLogDirectionEntryDTO dir : root.getChildEntries()) {
                Iterator i = dir.getChildEntries().iterator();
                while (i.hasNext()) {
                    ChangeLogComponentEntryDTO component = (ChangeLogComponentEntryDTO) i.next();
                    if ("none".equals(component.getChangeType()) && component.getChildEntries().isEmpty()) { //$NON-NLS-1$
                        i.remove();
                    }
                }
            }
        }

        // prune empty directions if requested
        if (this.customizer.shouldPruneEmptyDirections()) {
            // Runs after component pruning, so a direction that has just lost all its components
            // is also removed.
            Iterator i = root.getChildEntries().iterator();
            while (i.hasNext()) {
                ChangeLogEntryDTO dir = (ChangeLogEntryDTO) i.next();
                if (dir.getChildEntries().isEmpty()) {
                    i.remove();
                }
            }
        }

        // prune unwanted nodes (level prune)
        pruneByType(root);
    }

    /**
     * Post-order rewrite that returns the entries that replace node in its parent's list. It
     * returns node itself with its rebuilt children when its type is kept, and otherwise node's
     * flattened, merged children. For example, with components and baselines excluded, a
     * direction's children become all change sets of all its components, with duplicates merged by
     * item ID.
     */
    private List<ChangeLogEntryDTO> pruneByType(ChangeLogEntryDTO node) {
        // prune children
        Collection<ChangeLogEntryDTO> oldChildren = node.getChildEntries();
        List<ChangeLogEntryDTO> newChildren = new ArrayList<ChangeLogEntryDTO>(oldChildren.size());
        for (ChangeLogEntryDTO item : oldChildren) {
            newChildren.addAll(pruneByType(item));
        }

        // optimize overlapping entries (such as baselines, change sets, and work items overlapping)
        newChildren = merge(newChildren, null);

        // if this is a change set, special handling is needed
        if ("clentry_changeset".equals(node.getEntryType()) && !shouldIncludeChangeSets() && shouldIncludeWorkItems()) { //$NON-NLS-1$
            ChangeLogChangeSetEntryDTO csDto = (ChangeLogChangeSetEntryDTO) node;
            // we are processing the children again, to adjust the work items and oslc links to the change sets children
            if (csDto.getWorkItems().isEmpty() && csDto.getOslcLinks().isEmpty()) {
                // A change set with no work items and no links drops out, and its children move up
                // just as for any excluded type.
                return newChildren;
            }

            for (ChangeLogWorkItemEntryDTO wiDto : csDto.getWorkItems()) {
                // The same child DTO instances are added under every work item and link of this
                // change set, so they become shared between them.
                wiDto.getChildEntries().addAll(newChildren);
            }

            for (ChangeLogOslcLinkEntryDTO wiDto : csDto.getOslcLinks()) {
                wiDto.getChildEntries().addAll(newChildren);
            }

            List<ChangeLogEntryDTO> toReturn = new ArrayList<ChangeLogEntryDTO>(csDto.getWorkItems().size() + csDto.getOslcLinks().size());
            toReturn.addAll(csDto.getWorkItems());
            toReturn.addAll(csDto.getOslcLinks());
            return toReturn;
        }

        // shouldInclude throws for an entry type it does not know, so every type placed in the
        // tree needs a branch there.
        if (shouldInclude(node.getEntryType())) {
            // should include me, so I will be the new child
            oldChildren.clear();
            oldChildren.addAll(newChildren);
            return Collections.singletonList(node);
        }

        // should not include, so return my children
        return newChildren;
    }

    /**
     * Concatenates the lists in order and keeps the first entry for each item ID. For a later
     * duplicate of a work item, OSLC link or component, its children are folded into the first
     * entry, recursively. For any other type the duplicate is simply dropped. For example, [WI 5
     * {a}, CS 9, WI 5 {b}] becomes [WI 5 {a, b}, CS 9].
     */
    private List<ChangeLogEntryDTO> merge(List<ChangeLogEntryDTO> items1, List<ChangeLogEntryDTO> items2) {
        if (items2 == null) {
            // A null second list is treated as empty, so a single list can be de-duplicated by
            // itself.
            items2 = Collections.EMPTY_LIST;
        }

        HashMap<String, Integer> itemLocations = new HashMap<String, Integer>(items1.size() + items2.size());
        ArrayList<ChangeLogEntryDTO> toReturn = new ArrayList<ChangeLogEntryDTO>(items1.size() + items2.size());

        // iterate through the lists, combining entries with the same ID
        mergeList(toReturn, itemLocations, items1);
        mergeList(toReturn, itemLocations, items2);
        return toReturn;
    }

    /**
     * itemLocations maps an item ID to that entry's index in toReturn and is shared across both
     * lists that merge passes in, so duplicates are found across the two lists as well as within
     * one.
     */
    private void mergeList(ArrayList<ChangeLogEntryDTO> toReturn, HashMap<String, Integer> itemLocations, List<ChangeLogEntryDTO> items) {
        for (int i = 0; i < items.size(); i++) {
            ChangeLogEntryDTO potentialDupe = items.get(i);
            Integer previousIndex = itemLocations.get(potentialDupe.getItemId());
            // Root and direction entries are never treated as duplicates; they are always
            // appended, and they re-point the index for their ID.
            if (previousIndex != null && !isArtificial(potentialDupe)) {
                final ChangeLogEntryDTO dto = toReturn.get(previousIndex);
                if ("clentry_workitem".equals(dto.getEntryType()) || "clentry_oslc".equals(dto.getEntryType()) || //$NON-NLS-1$ //$NON-NLS-2$
                    "clentry_component".equals(dto.getEntryType())) { //$NON-NLS-1$
                    // these are the ones we have to both pull in, if we want to just see it only once
                    List<ChangeLogEntryDTO> newChildren = merge(dto.getChildEntries(), potentialDupe.getChildEntries());
                    // The merged list is built from the current children before they are cleared,
                    // and is then copied back into the same collection.
                    dto.getChildEntries().clear();
                    dto.getChildEntries().addAll(newChildren);
                }
            } else {
                itemLocations.put(potentialDupe.getItemId(), toReturn.size());
                toReturn.add(potentialDupe);
            }
        }
    }

    /**
     * Builds the component entries for one direction. A component removed on the other side counts
     * as added here, and one added on the other side counts as deleted. For example, a component
     * that the outgoing fragment removes is listed as added in the incoming direction. Modified
     * components are written first, then additions, then deletions.
     */
    private void populateComponents(FlowType direction, SnapshotSyncReportFragment currentDirection, SnapshotSyncReportFragment otherDirection,
        List<ChangeLogEntryDTO> comps, SubMonitor mon) throws TeamRepositoryException {

        Map<ItemId<IComponent>, ComponentSyncReportFragment> modifications = currentDirection.getComponentModifications();
        Set<ItemId<IComponent>> additions = new HashSet<ItemId<IComponent>>();
        additions.addAll(currentDirection.getComponentChanges().getAdditions());
        // add in components that will be deleted in the other direction
        additions.addAll(otherDirection.getComponentChanges().getRemovals());
        Set<ItemId<IComponent>> deletions = new HashSet<ItemId<IComponent>>();
        deletions.addAll(currentDirection.getComponentChanges().getRemovals());
        // add in components that will be added in the other direction
        deletions.addAll(otherDirection.getComponentChanges().getAdditions());

        // Two ticks go to the prefetch and one is shared by the modified components.
        mon.setWorkRemaining(3);
        ITeamRepository repo = getRepository(direction);
        // Must come before the loops below, which read only from the caches that prefetch fills; a
        // component the fetch did not return is skipped.
        prefetch(repo, modifications, additions, deletions, mon.newChild(2));

        // go through each component having modifications
        for (Map.Entry<ItemId<IComponent>, ComponentSyncReportFragment> comp : modifications.entrySet()) {
            if (this.completeComponents.containsKey(comp.getKey())) {
                populateComponent(direction, comps, this.completeComponents.get(comp.getKey()), comp.getValue(), mon.newChild(1));
            }
        }

        // go through the components being added
        for (ItemId<IComponent> comp : currentDirection.getComponentChanges().getAdditions()) {
            if (this.completeComponents.containsKey(comp)) {
                // For an addition, the current side's context is where the component is present
                // and the other side's context is where it is not.
                populateComponentAddition(comps, this.completeComponents.get(comp), currentDirection.getContextName(), otherDirection.getContextName());
            }
        }
        for (ItemId<IComponent> comp : otherDirection.getComponentChanges().getRemovals()) {
            if (this.completeComponents.containsKey(comp)) {
                populateComponentAddition(comps, this.completeComponents.get(comp), currentDirection.getContextName(), otherDirection.getContextName());
            }
        }
        // go through the components being deleted
        for (ItemId<IComponent> comp : currentDirection.getComponentChanges().getRemovals()) {
            if (this.completeComponents.containsKey(comp)) {
                // For a deletion the roles are reversed: the other side's context is where the
                // component is present.
                populateComponentDeletion(comps, this.completeComponents.get(comp), otherDirection.getContextName(), currentDirection.getContextName());
            }
        }
        for (ItemId<IComponent> comp : otherDirection.getComponentChanges().getAdditions()) {
            if (this.completeComponents.containsKey(comp)) {
                populateComponentDeletion(comps, this.completeComponents.get(comp), otherDirection.getContextName(), currentDirection.getContextName());
            }
        }
    }

    /**
     * Fills the component, baseline and change set caches with one batched fetch each from the
     * direction's repository. It checks for cancellation before each phase and throws
     * OperationCanceledException when cancelled.
     */
    private void prefetch(ITeamRepository repo, Map<ItemId<IComponent>, ComponentSyncReportFragment> modifications, Set<ItemId<IComponent>> additions,
        Set<ItemId<IComponent>> removals, SubMonitor mon) throws TeamRepositoryException {
        if (mon.isCanceled()) {
            throw new OperationCanceledException();
        }
        mon.subTask(Messages.GenerateChangeLogOperation_STATUS_PREFETCH);
        mon.setWorkRemaining(3);
        // prefetch Components
        mon.setTaskName(Messages.GenerateChangeLogOperation_PREFETCH_COMPONENTS);
        List<IComponentHandle> compHandles = new ArrayList<IComponentHandle>(modifications.size() + additions.size() + removals.size());
        // A component can appear in more than one of these groups, and the handle list is passed
        // to the fetch with any such repeats.
        compHandles.addAll(ItemLists.idsToHandles(modifications.keySet()));
        compHandles.addAll(ItemLists.idsToHandles(additions));
        compHandles.addAll(ItemLists.idsToHandles(removals));
        List<IComponent> components = repo.itemManager().fetchCompleteItems(compHandles, 0, mon.newChild(1));
        // Fetched components are merged into the cache by item ID and keep entries from earlier
        // directions.
        ItemLists.updateIdMap(this.completeComponents, components);

        List<ItemId<IBaseline>> baselineIds = new ArrayList<ItemId<IBaseline>>();
        List<ItemId<IChangeSet>> csHandles = new ArrayList<ItemId<IChangeSet>>();

        // Change sets are taken from the net change of each modified component. Baseline IDs are
        // always collected, but they are fetched only when baselines are included.
        for (ComponentSyncReportFragment frag : modifications.values()) {
            baselineIds.addAll(frag.getBaselines());
            csHandles.addAll(frag.computeNetChange(repo, mon.newChild(1)).getChangeSets());
        }
        if (mon.isCanceled()) {
            throw new OperationCanceledException();
        }

        // prefetch Baselines
        mon.setTaskName(Messages.GenerateChangeLogOperation_PREFETCH_BASELINES);
        // populateBaselines reads this cache only under the same flag, so skipping the fetch is
        // consistent with its use.
        if (shouldIncludeBaselines()) {
            List<IBaseline> baselines = repo.itemManager().fetchCompleteItems(ItemLists.idsToHandles(baselineIds), 0, mon.newChild(1));
            ItemLists.updateIdMap(this.completeBaselines, baselines);
        }
        if (mon.isCanceled()) {
            throw new OperationCanceledException();
        }

        // prefetch ChangeSets
        mon.setTaskName(Messages.GenerateChangeLogOperation_PREFETCH_CHANGESETS);
        // Change sets are always fetched, because populateChangeSets reads every change set from
        // this cache.
        List<IChangeSet> changesets = repo.itemManager().fetchCompleteItems(ItemLists.idsToHandles(csHandles), 0, mon.newChild(1));
        ItemLists.updateIdMap(this.completeChangeSets, changesets);
    }

    /**
     * Collects the versionable keys of every queued change set grouped by direction, and the
     * handles that can carry version identifiers. It resolves the paths, then gives each change
     * set one versionable entry per handle. The capacities assume about 10 changes per change set
     * and only presize the lists.
     */
    private void resolveVersionables(ITeamRepository repo, Map<UUID, DelayedChangeSetResolution> delayedPathResolutions, SubMonitor mon)
        throws TeamRepositoryException {
        mon.subTask(Messages.GenerateChangeLogOperation_RESOLVING_PATHS_IN_CHANGE_SET);
        Map<FlowType, List<SiloedItemId<IVersionable>>> allVersionables = new HashMap<FlowType, List<SiloedItemId<IVersionable>>>();
        List<IVersionableHandle> versionableHandlesWithStates = new ArrayList<IVersionableHandle>(delayedPathResolutions.size() * 10);
        for (DelayedChangeSetResolution r : delayedPathResolutions.values()) {
            Collection<SiloedItemId<IVersionable>> v = r.getVersionables();
            List<SiloedItemId<IVersionable>> list = allVersionables.get(r.direction);
            if (list == null) {
                list = new ArrayList<SiloedItemId<IVersionable>>(delayedPathResolutions.size() * 10);
                allVersionables.put(r.direction, list);
            }
            list.addAll(v);
            for (IVersionableHandle handle : r.getVersionableHandles()) {
                // ignore items without state and folders.
                if (handle.hasStateId() && handle.getItemType() != IFolder.ITEM_TYPE) {
                    versionableHandlesWithStates.add(handle);
                }
            }
        }

        Map<UUID, IVersionableIdentifier> versionableToId = null;
        if (shouldIncludeVersionIdentifiers()) {
            // get the ids of the versionables
            versionableToId = new HashMap<UUID, IVersionableIdentifier>(versionableHandlesWithStates.size());
            IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
            // The identifiers come back in the order of the handles, so index i pairs them. Keying
            // by state ID collapses handles that share a state into one entry.
            IVersionableIdentifier[] versionableIdentifiers = workspaceManager.getVersionableIdentifiers(versionableHandlesWithStates
                .toArray(new IVersionableHandle[versionableHandlesWithStates.size()]), mon);
            for (int i = 0; i < versionableHandlesWithStates.size(); i++) {
                versionableToId.put(versionableHandlesWithStates.get(i).getStateId(), versionableIdentifiers[i]);
            }
        }

        Map<SiloedItemId<IVersionable>, VersionablePath> paths = new HashMap<SiloedItemId<IVersionable>, VersionablePath>();
        // Outgoing is resolved first. resolvePaths then skips any key that is already known, so an
        // item present in both directions keeps its outgoing path.
        resolvePaths(FlowType.Outgoing, allVersionables.get(FlowType.Outgoing), paths, mon);
        resolvePaths(FlowType.Incoming, allVersionables.get(FlowType.Incoming), paths, mon);

        for (DelayedChangeSetResolution r : delayedPathResolutions.values()) {
            Collection<ChangeLogVersionableEntryDTO> populatedPaths = new ArrayList<ChangeLogVersionableEntryDTO>(paths.size());
            for (IVersionableHandle item : r.getVersionableHandles()) {
                // The key must match one that getVersionables built for this change set, since
                // that is how the resolved path is found.
                SiloedItemId<IVersionable> itemId = SiloedItemId.<IVersionable>create(item, r.cs.getComponent());
                VersionablePath path = paths.get(itemId);
                final ChangeLogVersionableEntryDTO o;
                if (shouldIncludeVersionIdentifiers()) {
                    o = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogVersionableEntry2DTO();
                } else {
                    o = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogVersionableEntryDTO();
                }
                o.setItemId(item.getItemId().getUuidValue());
                o.setEntryType("clentry_versionable"); //$NON-NLS-1$
                // The customizer turns the path segments into the display name and is told whether
                // the path was resolved.
                o.setEntryName(this.customizer.makeVersionablePath(path.getStringSegments(), path.isResolved()));
                o.setResolved(path.isResolved());
                for (String segment : path.getStringSegments()) {
                    o.getSegments().add(segment);
                }
                if (shouldIncludeVersionIdentifiers() && item.hasStateId() && item.getItemType() != IFolder.ITEM_TYPE) {
                    // folders have no version identifiers
                    IVersionableIdentifier id = versionableToId.get(item.getStateId());
                    // A missing identifier leaves the version ID fields unset rather than failing.
                    if (id != null) {
                        ((ChangeLogVersionableEntry2DTO) o).setShortVersionId(id.getShortVersionId());
                        ((ChangeLogVersionableEntry2DTO) o).setLongVersionId(id.getLongVersionId());
                    }
                }
                populatedPaths.add(o);
            }
            r.setPaths(populatedPaths);
        }
    }

    /**
     * Returns early for a null or empty list, and removes keys already in knownPaths so nothing is
     * resolved twice. Results are added into knownPaths, which the caller shares across both
     * directions.
     */
    private void resolvePaths(FlowType direction, List<SiloedItemId<IVersionable>> versionables, Map<SiloedItemId<IVersionable>, VersionablePath> knownPaths,
        SubMonitor mon) throws TeamRepositoryException {
        if (versionables == null || versionables.isEmpty()) {
            return;
        }

        final List<SiloedItemId<IVersionable>> filteredVersionables;
        // Filtering is skipped when nothing is known yet; the list is then passed on as it is.
        if (knownPaths.isEmpty()) {
            filteredVersionables = versionables;
        } else {
            // remove anything we already know the path for
            filteredVersionables = new ArrayList<SiloedItemId<IVersionable>>(versionables.size());
            for (SiloedItemId<IVersionable> siloedItemId : versionables) {
                if (!knownPaths.containsKey(siloedItemId)) {
                    filteredVersionables.add(siloedItemId);
                }
            }
        }

        if (filteredVersionables == null || filteredVersionables.isEmpty()) {
            return;
        }

        internalResolvePaths(direction, filteredVersionables, knownPaths, mon);
    }

    /**
     * A resolver that is an IComparePathResolver receives the flow direction mapped to its own
     * Direction enum, and anything other than Incoming counts as Outgoing. A plain IPathResolver
     * resolves without a direction. Both ways put their results into knownPaths.
     */
    private void internalResolvePaths(FlowType direction, List<SiloedItemId<IVersionable>> versionables, Map<SiloedItemId<IVersionable>, VersionablePath> knownPaths,
        SubMonitor mon) throws TeamRepositoryException {
        if (this.pathResolver instanceof IComparePathResolver) {
            IComparePathResolver cpp = (IComparePathResolver) this.pathResolver;
            Map<SiloedItemId<IVersionable>, VersionablePath> paths = cpp.resolve(
                direction == FlowType.Incoming ? IComparePathResolver.Direction.Incoming : IComparePathResolver.Direction.Outgoing, versionables, mon);
            knownPaths.putAll(paths);
        } else {
            Map<SiloedItemId<IVersionable>, VersionablePath> paths = this.pathResolver.resolve(versionables, mon);
            knownPaths.putAll(paths);
        }
    }

    /**
     * Runs one contributor fetch per repository. handles and dtoLists are filled from the same
     * iteration, so index i of the fetched list lines up with the DTOs for handle i.
     */
    private void resolveContributors(SubMonitor mon) throws TeamRepositoryException {
        mon.subTask(Messages.GenerateChangeLogOperation_RESOLVING_CONTRIBUTORS);
        for (UUID repoId : this.delayedContributorResolutions.keySet()) {
            ITeamRepository repo = getRepository(repoId);
            Map<UUID, DelayedContributorResolution> contributorResolutions = this.delayedContributorResolutions.get(repoId);

            ArrayList<IContributorHandle> handles = new ArrayList<IContributorHandle>(this.delayedContributorResolutions.size());
            ArrayList<List<ContributorDTO>> dtoLists = new ArrayList<List<ContributorDTO>>(this.delayedContributorResolutions.size());
            for (DelayedContributorResolution c : contributorResolutions.values()) {
                handles.add(c.handle);
                dtoLists.add(c.dtos);
            }

            List<IContributor> contributors = repo.itemManager().fetchCompleteItems(handles, 0, mon);
            for (int i = 0; i < contributors.size(); i++) {
                IContributor contrib = contributors.get(i);
                // A contributor that comes back null is skipped, and its DTOs keep empty fields.
                if (contrib != null) {
                    for (ContributorDTO dto : dtoLists.get(i)) {
                        dto.setContributorItemId(contrib.getItemId().getUuidValue());
                        dto.setUserId(contrib.getUserId());
                        dto.setFullName(contrib.getName());
                        dto.setEmailAddress(contrib.getEmailAddress());
                    }
                }
            }
        }
    }

    /**
     * Uses three ticks: link summaries for all queued change sets, then the links, then the work
     * items. Work item links are grouped by work item so each work item is fetched once; OSLC
     * links are routed back to their change set through linkToCs. Every new work item or link DTO
     * goes onto the matching change set DTO.
     */
    private void resolveWorkItemsOlscLinks(ITeamRepository repo, Map<UUID, DelayedChangeSetResolution> delayedChanges, SubMonitor mon)
        throws TeamRepositoryException {
        boolean resolveWorkItems = shouldIncludeWorkItems();
        boolean resolveOslcLinks = shouldIncludeOslcLinks();

        assert shouldIncludeWorkItems() || shouldIncludeOslcLinks();

        if (mon.isCanceled()) {
            throw new OperationCanceledException();
        }

        mon.subTask(Messages.GenerateChangeLogOperation_RESOLVING_WORKITEMS);
        mon.setWorkRemaining(3);
        // get all of the links from the workspace manager
        List<IChangeSet> cses = delayedChanges.values().stream().map(DelayedChangeSetResolution::getChangeSet).collect(Collectors.toList());

        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
        // The remote call is skipped when this repository has no queued change sets.
        List<IChangeSetLinkSummary> summaries = cses.isEmpty() ? Collections.emptyList() : wm.getChangeSetLinkSummary(cses, mon.newChild(1));

        // fetch all of the links
        Map<UUID, UUID> linkToCs = new HashMap<UUID, UUID>();
        List<ILinkHandle> linksToFetch = new ArrayList<ILinkHandle>();
        for (IChangeSetLinkSummary summary : summaries) {
            for (ILinkHandle link : summary.getLinks()) {
                linksToFetch.add(link);
                // Records which change set each link came from, so OSLC links, which are fetched
                // without that context, can be routed back.
                linkToCs.put(link.getItemId(), summary.getChangeSet().getItemId());
            }
        }

        List<ILink> links = repo.itemManager().fetchCompleteItems(linksToFetch, 0, mon.newChild(1));

        // build a list of change set uuids per work item
        Map<UUID, List<UUID>> workItem2changeSet = new HashMap<UUID, List<UUID>>();
        List<IManagedItemHandle> wiHandles = new ArrayList<IManagedItemHandle>();
        List<ILink> oslcLinks = new ArrayList<ILink>();

        for (ILink link : links) {
            // For a work item link whose two ends are both item references, the target is taken as
            // the work item and the source as the change set.
            if (resolveWorkItems && link.getLinkTypeId().equals("com.ibm.team.filesystem.workitems.change_set")) { //$NON-NLS-1$

                IReference targetRef = link.getTargetRef();
                if (targetRef.isItemReference() && link.getSourceRef().isItemReference()) {
                    IManagedItemHandle wiHandle = (IManagedItemHandle) ((IItemReference) targetRef).getReferencedItem();
                    // The first time a work item is seen, its handle is added to wiHandles, so
                    // each work item is fetched once even when several change sets link to it.
                    List<UUID> changes = workItem2changeSet.get(wiHandle.getItemId());
                    if (changes == null) {
                        // hope for a single change set
                        changes = new ArrayList<UUID>(2);
                        workItem2changeSet.put(wiHandle.getItemId(), changes);
                        wiHandles.add(wiHandle);
                    }
                    changes.add(((IItemReference) link.getSourceRef()).getReferencedItem().getItemId());
                }
            } else if (resolveOslcLinks && OslcLinkUtil.isScmOslcLink(link)) {
                oslcLinks.add(link);
            }
        }

        if (resolveWorkItems) {
            // Work items come back in handle order; a null entry is skipped and its change sets
            // get nothing.
            List<IManagedItem> wis = repo.itemManager().fetchCompleteItems(wiHandles, 0, mon.newChild(1));

            // loop over the work items
            for (int i = 0; i < wis.size(); i++) {
                IManagedItem imi = wis.get(i);
                if (imi != null) {
                    // loop over the list of change sets
                    for (UUID csUuid : workItem2changeSet.get(imi.getItemId())) {
                        // find the appropriate DelayedChangeSetResolution
                        DelayedChangeSetResolution res = delayedChanges.get(csUuid);
                        // A linked change set that is not queued for this repository is logged as
                        // an error and skipped, and the rest continue.
                        if (res == null) {
                            StatusUtil.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.GenerateChangeLogOperation_MISSING_CHANGESET, null));
                            continue;
                        }
                        // add the work item
                        ChangeLogWorkItemEntryDTO wiDto = populateWorkItemByReflection(repo, imi);
                        res.dto.getWorkItems().add(wiDto);
                    }
                }
            }
        }

        // loop over the OSLC links
        for (ILink link : oslcLinks) {
            UUID csId = linkToCs.get(link.getItemId());
            DelayedChangeSetResolution res = delayedChanges.get(csId);
            // A link whose change set is not queued for this repository is skipped without a log
            // entry.
            if (res != null) {
                // only for valid links
                ChangeLogOslcLinkEntryDTO linkDto = populate(repo, link);
                // add the OSLC link
                res.dto.getOslcLinks().add(linkDto);
            }
        }
    }

    /**
     * Reads the work item's number, summary and resolver through reflection on its runtime class.
     * Any failure, such as a missing method, a cast error or a null number, is logged, and the
     * partly filled DTO is still returned, so the entry may lack a number, name or resolver.
     */
    private ChangeLogWorkItemEntryDTO populateWorkItemByReflection(ITeamRepository repo, IManagedItem managedItem) {
        ChangeLogWorkItemEntryDTO wiDto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogWorkItemEntryDTO();
        wiDto.setEntryType("clentry_workitem"); //$NON-NLS-1$
        wiDto.setItemId(managedItem.getItemId().getUuidValue());
        try {
            Class<?> type = managedItem.getClass();

            // id
            Method idMethod = type.getMethod("getId"); //$NON-NLS-1$
            int id = (Integer) idMethod.invoke(managedItem);
            wiDto.setWorkItemNumber(id);

            // summary
            Method summaryMethod = type.getMethod("getHTMLSummary"); //$NON-NLS-1$
            // The summary is stored as plain text taken from the XMLString.
            String summary = ((XMLString) summaryMethod.invoke(managedItem)).getPlainText();
            wiDto.setEntryName(summary);

            // resolver
            if (shouldIncludeContributors()) {
                // The resolver is queued like any other contributor and filled later by
                // resolveContributors.
                Method resolverMethod = type.getMethod("getResolver"); //$NON-NLS-1$
                IContributorHandle resolver = (IContributorHandle) resolverMethod.invoke(managedItem);
                wiDto.setResolver(populateContributor(repo, resolver));
            }
        } catch (Exception e) {
            StatusUtil.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.GenerateChangeLogOperation_REFLECTION_FAILED, e));
        }
        return wiDto;
    }

    /**
     * Only a URI target fills the name, target URI and item ID; otherwise the DTO carries only its
     * entry type. Using the target URI as the item ID lets merge combine links from different
     * change sets that point to the same target.
     */
    private ChangeLogOslcLinkEntryDTO populate(ITeamRepository repo, ILink link) {
        ChangeLogOslcLinkEntryDTO result = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogOslcLinkEntryDTO();
        result.setEntryType("clentry_oslc"); //$NON-NLS-1$
        OslcLinkWrapper wrapper = new OslcLinkWrapper(repo, link);
        if (wrapper.getTargetRef().isURIReference()) {
            IURIReference targetRef = (IURIReference) wrapper.getTargetRef();
            String localDescription = wrapper.getLocalDescription();
            String resolvedDescription = wrapper.getResolvedDescription();
            String targetURI = targetRef.getURI().toString();
            // The resolved description is preferred, and the local one is used when no resolved
            // description is available.
            if (resolvedDescription != null) {
                result.setEntryName(resolvedDescription);
            } else {
                result.setEntryName(localDescription);
            }
            result.setTargetUri(targetURI);
            result.setItemId(targetURI);
        }
        return result;
    }

    /**
     * A modified component gets change type "none"; its changes appear only as child entries. Of 7
     * ticks, 4 go to baselines and 3 to the change sets listed directly on the component fragment.
     */
    private void populateComponent(FlowType direction, List<ChangeLogEntryDTO> container, IComponent comp, ComponentSyncReportFragment compSyncReport, SubMonitor mon)
        throws TeamRepositoryException {
        if (mon.isCanceled()) {
            throw new OperationCanceledException();
        }
        mon.setWorkRemaining(7);
        ChangeLogComponentEntryDTO compEntry = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogComponentEntryDTO();
        compEntry.setEntryName(comp.getName());
        compEntry.setItemId(comp.getItemId().getUuidValue());
        compEntry.setEntryType("clentry_component"); //$NON-NLS-1$
        compEntry.setChangeType("none"); //$NON-NLS-1$
        container.add(compEntry);
        // From here on, container is the component's child list, so both baselines and change sets
        // nest under the component.
        container = compEntry.getChildEntries();
        populateBaselines(direction, container, comp, compSyncReport, mon.newChild(4));
        populateChangeSets(direction, container, compSyncReport.getChangeSets().getChangeSets(), mon.newChild(3));
    }

    /**
     * Added components are written with no children, and their change type keeps them safe from
     * the unchanged-component pruning step.
     */
    private void populateComponentAddition(Collection<ChangeLogEntryDTO> comps, IComponent comp, String contextWherePresent, String contextWhereNotPresent)
        throws TeamRepositoryException {
        ChangeLogComponentEntryDTO compEntry = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogComponentEntryDTO();
        compEntry.setEntryName(comp.getName());
        compEntry.setItemId(comp.getItemId().getUuidValue());
        compEntry.setEntryType("clentry_component"); //$NON-NLS-1$
        compEntry.setChangeType("addComponent"); //$NON-NLS-1$
        compEntry.setContextWherePresent(contextWherePresent);
        compEntry.setContextWhereNotPresent(contextWhereNotPresent);
        comps.add(compEntry);
    }

    private void populateComponentDeletion(Collection<ChangeLogEntryDTO> comps, IComponent comp, String contextWherePresent, String contextWhereNotPresent)
        throws TeamRepositoryException {
        ChangeLogComponentEntryDTO compEntry = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogComponentEntryDTO();
        compEntry.setEntryName(comp.getName());
        compEntry.setItemId(comp.getItemId().getUuidValue());
        compEntry.setEntryType("clentry_component"); //$NON-NLS-1$
        compEntry.setChangeType("removeComponent"); //$NON-NLS-1$
        compEntry.setContextWherePresent(contextWherePresent);
        compEntry.setContextWhereNotPresent(contextWhereNotPresent);
        comps.add(compEntry);
    }

    /**
     * Creates one change set DTO per ID and queues it under its direction's repository whenever
     * any later resolution step is enabled. The queue is keyed by change set ID, so if the same
     * change set is written twice, only the last DTO is resolved; the earlier one stays in the
     * tree as it is.
     */
    private void populateChangeSets(FlowType direction, List<ChangeLogEntryDTO> container, List<ItemId<IChangeSet>> changeSets, SubMonitor mon)
        throws TeamRepositoryException {
        if (mon.isCanceled()) {
            throw new OperationCanceledException();
        }
        ITeamRepository repo = getRepository(direction);

        mon.setWorkRemaining(changeSets.size() * 2);
        for (int i = 0; i < changeSets.size(); i++) {
            // Relies on prefetch having cached this change set.
            IChangeSet cs = this.completeChangeSets.get(changeSets.get(i));
            ChangeLogChangeSetEntryDTO dto = populateChangeSet(repo, cs, mon.newChild(1));
            if (shouldIncludeWorkItems() || shouldIncludeOslcLinks() || shouldIncludePaths() || shouldIncludeVersionIdentifiers()) {
                Map<UUID, DelayedChangeSetResolution> delayed = this.delayedResolutions.get(repo.getId());
                if (delayed == null) {
                    delayed = new LinkedHashMap<UUID, DelayedChangeSetResolution>();
                    this.delayedResolutions.put(repo.getId(), delayed);
                }
                delayed.put(cs.getItemId(), new DelayedChangeSetResolution(cs, dto, direction));
            }
            container.add(dto);
        }
    }

    /**
     * The entry name is the change set comment and the date is in milliseconds. A creator is
     * queued only when change sets are kept, because otherwise the change set entry is pruned
     * away.
     */
    private ChangeLogChangeSetEntryDTO populateChangeSet(ITeamRepository repo, IChangeSet cs, SubMonitor mon) {
        ChangeLogChangeSetEntryDTO dto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogChangeSetEntryDTO();
        dto.setEntryType("clentry_changeset"); //$NON-NLS-1$
        dto.setItemId(cs.getItemId().getUuidValue());
        dto.setEntryName(cs.getComment());
        if (shouldIncludeChangeSets()) {
            dto.setCreator(populateContributor(repo, cs.getAuthor()));
        }
        dto.setCreationDate(cs.getLastChangeDate().getTime());
        return dto;
    }

    /**
     * Walks the baselines from last to first. Each baseline gets the change sets that differ
     * between it and the baseline after it, or the common ancestor for the last one. For baselines
     * [B0, B1, B2] this gives B2 against the ancestor, B1 against B2, and B0 against B1. When
     * baselines are excluded, the change sets go straight into the component container.
     */
    private void populateBaselines(FlowType direction, List<ChangeLogEntryDTO> container, IComponent comp, ComponentSyncReportFragment mods, SubMonitor mon)
        throws TeamRepositoryException {
        if (mon.isCanceled()) {
            throw new OperationCanceledException();
        }
        ITeamRepository repo = getRepository(direction);

        // Five ticks per baseline (one for the net change, one for the diff and three for the
        // change sets), plus one spare.
        mon = SubMonitor.convert(mon, mods.getBaselines().size() * 5 + 1);
        List<ItemId<IBaseline>> blIds = mods.getBaselines();
        List<ChangeLogEntryDTO> changeSetsContainer;
        for (int i = mods.getBaselines().size() - 1; i >= 0; i--) {
            changeSetsContainer = container;
            if (shouldIncludeBaselines()) {
                IBaseline baseline = this.completeBaselines.get(blIds.get(i));
                ChangeLogBaselineEntryDTO dto = FilesystemRestClientDTOchangelogFactory.eINSTANCE.createChangeLogBaselineEntryDTO();
                dto.setEntryName(baseline.getName());
                dto.setItemId(baseline.getItemId().getUuidValue());
                dto.setBaselineId(baseline.getId());
                dto.setEntryType("clentry_baseline"); //$NON-NLS-1$
                dto.setCreator(populateContributor(repo, baseline.getCreator()));
                dto.setCreationDate(baseline.getCreationDate().getTime());
                container.add(dto);
                changeSetsContainer = dto.getChildEntries();
            }
            // These IDs come from the fragment and not from the cache, so this part works whether
            // or not baselines are included.
            ItemId<IBaseline> current = mods.getBaselines().get(i);
            ItemId<IBaseline> prev;
            if (i + 1 == mods.getBaselines().size()) {
                prev = mods.commonAncestor();
            } else {
                prev = mods.getBaselines().get(i + 1);
            }
            HashSet<ItemId<IChangeSet>> allChangeSets = new HashSet<ItemId<IChangeSet>>();
            // The component's net change is the candidate set that the baseline diff is computed
            // against.
            allChangeSets.addAll(mods.computeNetChange(repo, mon.newChild(1)).getChangeSets());
            List<ItemId<IChangeSet>> differentChangeSets = SyncViewDTOUtil.fetchDifferentChangeSets(repo, current, prev, allChangeSets, mon.newChild(1));
            populateChangeSets(direction, changeSetsContainer, differentChangeSets, mon.newChild(3));
        }
    }

    /**
     * Returns null when contributors are excluded. Otherwise it returns an empty DTO that
     * resolveContributors fills later; repeated contributors in the same repository share one
     * pending entry, which collects all their DTOs.
     */
    private ContributorDTO populateContributor(ITeamRepository repo, IContributorHandle contrib) {
        if (!this.customizer.shouldIncludeContributors()) {
            return null;
        }
        ContributorDTO dto = FilesystemRestClientDTOcoreFactory.eINSTANCE.createContributorDTO();
        Map<UUID, DelayedContributorResolution> delayed = this.delayedContributorResolutions.get(repo.getId());
        if (delayed == null) {
            delayed = new HashMap<UUID, DelayedContributorResolution>();
            this.delayedContributorResolutions.put(repo.getId(), delayed);
        }
        DelayedContributorResolution res = delayed.get(contrib.getItemId());
        if (res == null) {
            res = new DelayedContributorResolution(contrib);
            delayed.put(contrib.getItemId(), res);
        }
        res.dtos.add(dto);
        return dto;
    }

    /**
     * Root and direction entries are structural nodes with generated IDs, and mergeList never
     * merges them.
     */
    private boolean isArtificial(ChangeLogEntryDTO dto) {
        if (!"clentry_direction".equals(dto.getEntryType()) && !"clentry_root".equals(dto.getEntryType())) { //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        return true;
    }

    /**
     * Maps an entry type to its customizer flag. The root is always kept, and an unknown type
     * throws IllegalArgumentException, so pruning fails fast on unexpected entries.
     */
    private boolean shouldInclude(String type) {
        if ("clentry_root".equals(type)) { //$NON-NLS-1$
            return true;
        }
        if ("clentry_direction".equals(type)) { //$NON-NLS-1$
            return this.customizer.shouldIncludeDirection();
        }
        if ("clentry_component".equals(type)) { //$NON-NLS-1$
            return this.customizer.shouldIncludeComponents();
        }
        if ("clentry_baseline".equals(type)) { //$NON-NLS-1$
            return this.customizer.shouldIncludeBaselines();
        }
        if ("clentry_workitem".equals(type)) { //$NON-NLS-1$
            return this.customizer.shouldIncludeWorkItems();
        }
        if ("clentry_oslc".equals(type)) { //$NON-NLS-1$
            return this.customizer.shouldIncludeOslcLinks();
        }
        if ("clentry_changeset".equals(type)) { //$NON-NLS-1$
            return this.customizer.shouldIncludeChangeSets();
        }
        if ("clentry_versionable".equals(type)) { //$NON-NLS-1$
            return this.customizer.shouldIncludePaths();
        }
        // should never get here.
        throw new IllegalArgumentException();
    }

    private boolean shouldIncludePaths() {
        return this.customizer.shouldIncludePaths();
    }

    private boolean shouldIncludeChangeSets() {
        return this.customizer.shouldIncludeChangeSets();
    }

    private boolean shouldIncludeWorkItems() {
        return this.customizer.shouldIncludeWorkItems();
    }

    private boolean shouldIncludeOslcLinks() {
        return this.customizer.shouldIncludeOslcLinks();
    }

    private boolean shouldIncludeBaselines() {
        return this.customizer.shouldIncludeBaselines();
    }

    private boolean shouldIncludeContributors() {
        return this.customizer.shouldIncludeContributors();
    }

    /**
     * Re-rooting is turned on by any non-null depth, zero included.
     */
    private boolean shouldMakeWorkItemsRoots() {
        if (this.customizer.getWorkItemRerootDepth() != null) {
            return true;
        }
        return false;
    }

    private boolean shouldIncludeVersionIdentifiers() {
        return this.customizer.shouldIncludeVersionIdentifiers();
    }

}
