/*
 * Builds the tree model for the locate-change-sets search results view from a list of search
 * targets whose results are already computed. The constructor stores the targets and at once
 * builds one root node per target that is a stream, repository workspace, snapshot or baseline.
 * Under each root it fills the found, found-indirectly and not-found groups in that order, placing
 * change sets under work item nodes or a single unassigned node. For change sets found indirectly
 * it also calls LocateChangeSetsUtil against the repository to list the work items holding the
 * equivalent change set, so construction can make repository calls and passes the monitor to them.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorChangeSetsResult;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorUnassignedWorkItemEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.LcsEditorWorkItemEntry;
import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil.ParmsGetLcsEditorChangeSets;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultChangeSetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultFoundIndirectlyEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultIncludedByEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultUnassignedWorkItemEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultWorkItemEntry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds the targets and the finished model; nothing is rebuilt after construction.
 */
public class LcsSearchResultsViewInput {

    /**
     * The target list exactly as passed in and returned by getSearchTargets; each entry must have
     * a result entry, since createModel reads it unconditionally.
     */
    private List<SearchTargetEntry> fSearchTargets;
    /**
     * One root node per recognized target, in the same order as fSearchTargets, filled only during
     * construction.
     */
    private List<LcsSearchResultSearchTargetEntry> fModelRoots;

    /**
     * The model is built eagerly here, so the caller's thread waits for any repository lookups
     * made for indirectly found change sets.
     */
    public LcsSearchResultsViewInput(List<SearchTargetEntry> searchTargets, IProgressMonitor monitor) {
        fModelRoots = new ArrayList<LcsSearchResultSearchTargetEntry>();
        fSearchTargets = searchTargets;
        // Must come after both fields are assigned, because createModel iterates fSearchTargets
        // and appends to fModelRoots.
        createModel(monitor);
    }

    public List<SearchTargetEntry> getSearchTargets() {
        return fSearchTargets;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter the model the
     * view shows.
     */
    public List<LcsSearchResultSearchTargetEntry> getModelRoots() {
        return fModelRoots;
    }

    /**
     * For each target, picks the matching root node type, fills its three result groups from the
     * target's result entry, and only then adds it to fModelRoots.
     */
    private void createModel(IProgressMonitor monitor) {

        for (SearchTargetEntry searchTarget : fSearchTargets) {

            LcsSearchResultSearchTargetEntry searchResultNode = null;

            // A target matching none of the four types leaves searchResultNode null and is skipped
            // by the null check below, so it never appears in the view.
            if (searchTarget instanceof SearchTargetStreamEntry) {
                SearchTargetStreamEntry streamEntry = (SearchTargetStreamEntry) searchTarget;
                searchResultNode = new LcsSearchResultStreamEntry(streamEntry.getRepository(), streamEntry.getStream());

            } else if (searchTarget instanceof SearchTargetRepositoryWorkspaceEntry) {
                SearchTargetRepositoryWorkspaceEntry workspace = (SearchTargetRepositoryWorkspaceEntry) searchTarget;
                searchResultNode = new LcsSearchResultRepositoryWorkspaceEntry(workspace.getRepository(),
                        workspace.getRepositoryWorkspace());

            } else if (searchTarget instanceof SearchTargetSnapshotEntry) {
                SearchTargetSnapshotEntry snapshot = (SearchTargetSnapshotEntry) searchTarget;
                searchResultNode = new LcsSearchResultSnapshotEntry(snapshot.getRepository(), snapshot.getSnapshot());

            } else if (searchTarget instanceof SearchTargetBaselineEntry) {
                SearchTargetBaselineEntry baseline = (SearchTargetBaselineEntry) searchTarget;
                // A baseline root needs both the baseline and its component, both taken from the
                // target's wrapper.
                searchResultNode = new LcsSearchResultBaselineEntry(baseline.getRepository(), baseline.getWrapper()
                        .getBaseline(), baseline.getWrapper().getComponent());
            }

            if (searchResultNode != null) {

                // Only the outer repository map is copied into a new HashMap; the per-repository
                // inner maps are the same objects held by the result entry.
                addChangeSetNodes(searchResultNode.getFoundEntry(),
                        new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>(searchTarget.getResultEntry()
                                .getChangeSetsIncluded()));

                // Filled between the found and not-found groups; this call is the one that may
                // reach the repository.
                addIncludedIndirectlyNodes(searchResultNode.getFoundIndirectlyEntry(), searchTarget, monitor);

                addChangeSetNodes(searchResultNode.getNotFoundEntry(),
                        new HashMap<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>>(searchTarget.getResultEntry()
                                .getChangeSetsNotIncluded()));

                // The root is added only after all three groups are attached, so fModelRoots never
                // holds a partly built node.
                fModelRoots.add(searchResultNode);
            }
        }
    }

    /**
     * Creates one change set node per entry across all repositories and hangs it under a work item
     * node shared by change sets of the same work item, or under one unassigned node created
     * lazily. A change set whose parent is neither kind gets a node that is attached nowhere. For
     * example, change sets c1 and c2 on work item A plus c3 unassigned give the entry two
     * children: A with c1 and c2, then Unassigned with c3.
     */
    private void addChangeSetNodes(LcsSearchResultEntry foundOrNotFoundEntry,
            Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetEntries) {

        // Keyed only by the work item's item id, so change sets of the same work item coming from
        // different repositories join the node created first.
        Map<UUID, LcsSearchResultWorkItemEntry> workItemParentNodes = new HashMap<UUID, LcsSearchResultWorkItemEntry>();
        LcsSearchResultUnassignedWorkItemEntry unassignedWorkItemNode = null;

        for (Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> repoToChangeSets : changeSetEntries
                .entrySet()) {

            ITeamRepository repo = repoToChangeSets.getKey();

            for (Entry<UUID, LcsEditorChangeSetEntry> changeSet : repoToChangeSets.getValue().entrySet()) {

                LcsEditorChangeSetEntry changeSetEntry = changeSet.getValue();

                LcsSearchResultChangeSetEntry changeSetResultEntry = new LcsSearchResultChangeSetEntry(repo,
                        changeSetEntry.getChangeSet());

                LcsEditorEntry workItemParentEntry = changeSetEntry.getParent();

                if (workItemParentEntry instanceof LcsEditorUnassignedWorkItemEntry) {
                    // The unassigned group exists only if at least one change set needs it, so the
                    // entry shows no empty unassigned node.
                    if (unassignedWorkItemNode == null) {
                        unassignedWorkItemNode = new LcsSearchResultUnassignedWorkItemEntry();
                        unassignedWorkItemNode.setParent(foundOrNotFoundEntry);
                    }
                    unassignedWorkItemNode.getChildren().add(changeSetResultEntry);
                    changeSetResultEntry.setParent(unassignedWorkItemNode);

                } else if (workItemParentEntry instanceof LcsEditorWorkItemEntry) {
                    // Reuses an existing node for this work item, if one was already made for an
                    // earlier change set.
                    LcsSearchResultWorkItemEntry workItemResultEntry = workItemParentNodes
                            .get(((LcsEditorWorkItemEntry) workItemParentEntry).getWorkItem().getItemId());
                    if (workItemResultEntry == null) {
                        workItemResultEntry = new LcsSearchResultWorkItemEntry(
                                ((LcsEditorWorkItemEntry) workItemParentEntry).getRepository(),
                                ((LcsEditorWorkItemEntry) workItemParentEntry).getWorkItem());
                        workItemResultEntry.setParent(foundOrNotFoundEntry);
                    }
                    workItemResultEntry.getChildren().add(changeSetResultEntry);
                    changeSetResultEntry.setParent(workItemResultEntry);

                    // Put on every pass; for an existing node this rewrites the same mapping, for
                    // a new node it registers it for later change sets.
                    workItemParentNodes.put(workItemResultEntry.getWorkItem().getItemId(), workItemResultEntry);
                }
            }
        }

        // Order follows HashMap iteration, not the order change sets were seen; the view's sorter
        // reorders them. The raw list holds both work item nodes and the unassigned node, which
        // goes last here.
        List allWorkItemNodes = new ArrayList(workItemParentNodes.values());
        if (unassignedWorkItemNode != null) {
            allWorkItemNodes.add(unassignedWorkItemNode);
        }
        // Replaces any children the entry already had rather than appending to them.
        foundOrNotFoundEntry.setChildren(allWorkItemNodes);
    }

    /**
     * Groups the change sets found through equivalence the same way addChangeSetNodes does, then
     * gives each one an included-by child listing the work items, or the unassigned group, that
     * hold its equivalent change set. Example: indirect change set c1 on work item A, whose
     * equivalent e1 sits on work item B, yields A, then c1, then Included by, then B, then e1.
     */
    private void addIncludedIndirectlyNodes(LcsSearchResultFoundIndirectlyEntry includedIndirectlyEntry,
            SearchTargetEntry searchTarget, IProgressMonitor monitor) {

        Map<UUID, LcsSearchResultWorkItemEntry> workItemParentNodes = new HashMap<UUID, LcsSearchResultWorkItemEntry>();
        LcsSearchResultUnassignedWorkItemEntry unassignedWorkItemNode = null;

        // Change sets included only through an equivalent change set, grouped by repository and
        // keyed by change set UUID.
        Map<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> changeSetsIncludedIndirectly = searchTarget
                .getResultEntry().getChangeSetsWithEquivalenceIncluded();

        // Maps each indirect change set's UUID, per repository, to the handle of its equivalent
        // change set.
        Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSetsToEquivalenceMap = searchTarget.getResultEntry()
                .getChangeSetToEquivalenceMap();

        for (Entry<ITeamRepository, Map<UUID, LcsEditorChangeSetEntry>> repoToChangeSets : changeSetsIncludedIndirectly
                .entrySet()) {

            ITeamRepository repo = repoToChangeSets.getKey();

            for (Entry<UUID, LcsEditorChangeSetEntry> changeSet : repoToChangeSets.getValue().entrySet()) {

                LcsEditorChangeSetEntry changeSetIncludedIndirectly = changeSet.getValue();

                LcsSearchResultChangeSetEntry lcsSearchResultChangeSetEntry = new LcsSearchResultChangeSetEntry(repo,
                        changeSetIncludedIndirectly.getChangeSet());

                LcsEditorEntry workItemParentEntry = changeSetIncludedIndirectly.getParent();

                if (workItemParentEntry instanceof LcsEditorUnassignedWorkItemEntry) {

                    if (unassignedWorkItemNode == null) {
                        unassignedWorkItemNode = new LcsSearchResultUnassignedWorkItemEntry();
                        unassignedWorkItemNode.setParent(includedIndirectlyEntry);
                    }
                    unassignedWorkItemNode.getChildren().add(lcsSearchResultChangeSetEntry);
                    lcsSearchResultChangeSetEntry.setParent(unassignedWorkItemNode);

                } else if (workItemParentEntry instanceof LcsEditorWorkItemEntry) {

                    LcsSearchResultWorkItemEntry workItemResultEntry = workItemParentNodes
                            .get(((LcsEditorWorkItemEntry) workItemParentEntry).getWorkItem().getItemId());
                    if (workItemResultEntry == null) {
                        workItemResultEntry = new LcsSearchResultWorkItemEntry(
                                ((LcsEditorWorkItemEntry) workItemParentEntry).getRepository(),
                                ((LcsEditorWorkItemEntry) workItemParentEntry).getWorkItem());
                        workItemResultEntry.setParent(includedIndirectlyEntry);
                    }
                    workItemResultEntry.getChildren().add(lcsSearchResultChangeSetEntry);
                    lcsSearchResultChangeSetEntry.setParent(workItemResultEntry);

                    workItemParentNodes.put(workItemResultEntry.getWorkItem().getItemId(), workItemResultEntry);
                }

                // add 'included by' node under the changeset
                LcsSearchResultIncludedByEntry lcsSearchResultIncludedByEntry = new LcsSearchResultIncludedByEntry();
                // Added for every indirect change set before any lookup, so it remains as an empty
                // node when no equivalent is found or the query fails.
                lcsSearchResultIncludedByEntry.setParent(lcsSearchResultChangeSetEntry);
                lcsSearchResultChangeSetEntry.getChildren().add(lcsSearchResultIncludedByEntry);

                // find the included-by changeset entries and add them as descendants of the 'included by' node

                Map<UUID, IChangeSetHandle> equivalentChangeSets = changeSetsToEquivalenceMap.get(repo);
                // A missing map for the repository, or no entry for this change set's UUID, skips
                // the query entirely.
                if (equivalentChangeSets != null) {
                    IChangeSetHandle equivalentChangeSet = equivalentChangeSets.get(changeSet.getKey());
                    if (equivalentChangeSet != null) {
                        // The query is limited to the single equivalent change set, in the same
                        // repository as the indirect one, and names no work items.
                        ParmsGetLcsEditorChangeSets params = new ParmsGetLcsEditorChangeSets();
                        params.repo = repo;
                        params.workItems = null;
                        params.changeSets = Arrays.asList(equivalentChangeSet);
                        params.maxWorkItems = -1;
                        params.maxChildWorkItemsDepth = 0;
                        params.maxChangeSets = -1;
                        LcsEditorChangeSetsResult result = null;
                        try {
                            // One repository call per indirect change set that has an equivalent,
                            // so the time taken grows with the number of such change sets.
                            result = LocateChangeSetsUtil.getLcsEditorChangeSets(params, monitor);
                        } catch (TeamRepositoryException e) {
                            // The error is logged and result stays null, so this included-by node
                            // stays empty and the loop moves on to the next change set.
                            StatusUtil.log(this, e);
                        }

                        if (result != null) {
                            Collection<LcsEditorWorkItemEntry> workItemRoot = result.getRoots();
                            // Every root work item in the result gets a node under included-by,
                            // even one whose children contain no matching change set.
                            for (LcsEditorWorkItemEntry workItemEntry : workItemRoot) {
                                LcsSearchResultWorkItemEntry lcsSearchResultWorkItemEntry = new LcsSearchResultWorkItemEntry(
                                        workItemEntry.getRepository(), workItemEntry.getWorkItem());
                                lcsSearchResultIncludedByEntry.getChildren().add(lcsSearchResultWorkItemEntry);
                                lcsSearchResultWorkItemEntry.setParent(lcsSearchResultIncludedByEntry);

                                for (Object child : workItemEntry.getChildren()) {
                                    if (child instanceof LcsEditorChangeSetEntry) {
                                        LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry) child;

                                        // Only the child that is the equivalent change set itself
                                        // is copied; other change sets of the same work item are
                                        // left out.
                                        if (changeSetEntry.getChangeSet().getItemHandle()
                                                .sameItemId(equivalentChangeSet)) {
                                            LcsSearchResultChangeSetEntry childChangeSetResultEntry = new LcsSearchResultChangeSetEntry(
                                                    changeSetEntry.getRepository(), changeSetEntry.getChangeSet());
                                            lcsSearchResultWorkItemEntry.getChildren().add(childChangeSetResultEntry);
                                            childChangeSetResultEntry.setParent(lcsSearchResultWorkItemEntry);
                                        }
                                    }
                                }
                            }

                            // An unassigned group is added whenever the result has an unassigned
                            // root, using the same filter on its children.
                            LcsEditorUnassignedWorkItemEntry unassignedRoot = result.getUnassignedRoot();
                            if (unassignedRoot != null) {
                                LcsSearchResultUnassignedWorkItemEntry unassignedWorkItemEntry = new LcsSearchResultUnassignedWorkItemEntry();
                                lcsSearchResultIncludedByEntry.getChildren().add(unassignedWorkItemEntry);
                                unassignedWorkItemEntry.setParent(lcsSearchResultIncludedByEntry);

                                for (Object child : unassignedRoot.getChildren()) {
                                    if (child instanceof LcsEditorChangeSetEntry) {
                                        LcsEditorChangeSetEntry changeSetEntry = (LcsEditorChangeSetEntry) child;

                                        if (changeSetEntry.getChangeSet().getItemHandle()
                                                .sameItemId(equivalentChangeSet)) {

                                            LcsSearchResultChangeSetEntry childChangeSetResultEntry = new LcsSearchResultChangeSetEntry(
                                                    changeSetEntry.getRepository(), changeSetEntry.getChangeSet());
                                            unassignedWorkItemEntry.getChildren().add(childChangeSetResultEntry);
                                            childChangeSetResultEntry.setParent(unassignedWorkItemEntry);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Same ordering as in addChangeSetNodes: work item nodes in hash order, then the
        // unassigned node if one was made.
        List allWorkItemNodes = new ArrayList(workItemParentNodes.values());
        if (unassignedWorkItemNode != null) {
            allWorkItemNodes.add(unassignedWorkItemNode);
        }
        includedIndirectlyEntry.setChildren(allWorkItemNodes);
    }

}
