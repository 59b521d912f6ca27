/*
 * Gathers work items, change sets, streams, repository workspaces, snapshots, baselines and
 * snapshot providers from a selection and opens the locate change sets editor on them.
 * selectionChanged decides whether the action is enabled. run walks the selection once, and each
 * element passes through several separate groups of type checks, so one element can feed more than
 * one collection. Every kind of item is grouped first by repository and then by item UUID through
 * the add helpers, so repeated selections of one item collapse to a single entry.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.actions;

import com.ibm.team.filesystem.client.workitems.internal.LocateChangeSetsUtil;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.LocateChangeSetsEditor;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.LocateChangeSetsEditorInput;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultChangeSetEntry;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.WorkspaceSyncContext;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.item.ISnapshotProvider;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LocateChangeSetsAction extends AbstractActionDelegate {
    /**
     * Id of the workbench window contribution; selectionChanged compares the incoming action's id
     * with it to handle that contribution apart from selection-bound ones.
     */
    public static final String WORKBENCH_WINDOW_LCS_ACTION_ID = "com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.actions.LocateChangeSetsAction.actionSet"; //$NON-NLS-1$
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        if (WORKBENCH_WINDOW_LCS_ACTION_ID.equals(action.getId())) {
            // The base class gets a selection that always reports itself empty instead of the real
            // one, and the action is then enabled whatever the user has selected.
            super.selectionChanged(action, new ISelection() {
                @Override
                public boolean isEmpty() {
                    return true;
                }
            });
            action.setEnabled(true);
        } else {
            super.selectionChanged(action, selection);
            // Starts enabled; the first element that fails a check below disables the action and
            // ends the scan. An empty selection, or one that is not an IStructuredSelection,
            // leaves it enabled.
            boolean isEnabled = true;
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection)selection;
                for (Object element : ss.toList()) {
                    if (element instanceof IManagedItem && ((IManagedItem)element).isNewItem()) {
                        isEnabled = false;
                        break;
                    }
                    if (element instanceof IDeliverable) {
                        IDeliverable release = (IDeliverable)element;                        
                        // A deliverable enables the action only if it has an artifact and also
                        // adapts to ISnapshotProvider, the same adapter that run uses to collect
                        // search targets.
                        if (release.getArtifact() == null) {
                            isEnabled = false;
                            break;
                        }
                                    
                        ISnapshotProvider searchTargetProvider = (ISnapshotProvider)Adapters.getAdapter(element, ISnapshotProvider.class);
                        if (searchTargetProvider == null) {
                            isEnabled = false;
                            break;
                        }
                    }
                    if (element instanceof IWorkspaceSyncContext) {
                    	IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
                    	IWorkspaceSyncContext wsc = (IWorkspaceSyncContext)element;
                        IWorkspaceConnection wc = wsc.getLocal();
                        // A sync context counts only when the active workspace manager tracks the
                        // resolved workspace of its local connection.
                        if (!manager.isWorkspaceTracked(wc.getResolvedWorkspace())) {
                        	isEnabled = false;
                            break;
                        }
                    }
                }
            }
            action.setEnabled(isEnabled);
        }
    }

    /**
     * Fills one map per kind of item from the selection, then hands all six maps, the snapshot
     * provider set and the default view mode to a new editor input opened on page. Null elements
     * and elements of no known kind are skipped; an empty selection still opens the editor with
     * empty collections.
     */
    public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
        Map<ITeamRepository, Map<UUID, IWorkItemHandle>> workItems = new HashMap<ITeamRepository, Map<UUID, IWorkItemHandle>>();
        Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSets = new HashMap<ITeamRepository, Map<UUID, IChangeSetHandle>>();
        Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> streams = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
        Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> repositoryWorkspaces = new HashMap<ITeamRepository, Map<UUID, IWorkspaceHandle>>();
        Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshots = new HashMap<ITeamRepository, Map<UUID, IBaselineSetHandle>>();
        Map<ITeamRepository, Map<UUID, IBaselineHandle>> baselines = new HashMap<ITeamRepository, Map<UUID, IBaselineHandle>>();
        Set<ISnapshotProvider> searchTargetProviders = new HashSet<ISnapshotProvider>();

        Iterator i = selection.iterator();
        while (i.hasNext()) {
            Object element = i.next();
            if (element != null) {
                
                // This first if/else chain is exclusive: an element is filed by the first case
                // that matches, so direct types win over adapters, and an IHistoryEntry reaches
                // its case only if nothing earlier matched.
                if (element instanceof IWorkItemHandle) {
                    IWorkItemHandle workItemHandle = (IWorkItemHandle)element;
                    // The repository is the handle's origin cast to ITeamRepository; a handle
                    // whose origin is null is not added.
                    ITeamRepository repository = (ITeamRepository)workItemHandle.getOrigin();
                    if (repository != null && workItemHandle != null) {
                        addWorkItem(workItems, repository, workItemHandle);
                    }
                } else
                if (Adapters.hasAdapter(element, IWorkItemHandle.class)) {
                    IWorkItemHandle workItemHandle = (IWorkItemHandle)Adapters.getAdapter(element, IWorkItemHandle.class);
                    ITeamRepository repository = (ITeamRepository)workItemHandle.getOrigin();
                    if (repository != null && workItemHandle != null) {
                        addWorkItem(workItems, repository, workItemHandle);
                    }
                } else
                if (element instanceof ChangeSetNode) {
                    ChangeSetNode changeSetNode = (ChangeSetNode)element;
                    IChangeSetHandle changeSetHandle = changeSetNode.getChangeSet();
                    if (changeSetHandle != null) {
                        ITeamRepository repository = null;
                        // The repository comes from the first source that has one: the node's team
                        // place, then its activity source, then the handle's origin if that is an
                        // ITeamRepository. If none gives one, the change set is dropped.
                        if (changeSetNode.teamPlace != null && changeSetNode.teamPlace.teamRepository() != null) {
                            repository = changeSetNode.teamPlace.teamRepository();
                        } else
                        if (changeSetNode.getActivitySource() != null && changeSetNode.getActivitySource().getTeamRepository() != null) {
                            repository = changeSetNode.getActivitySource().getTeamRepository();                        
                        } else
                        if (changeSetHandle.getOrigin() != null && changeSetHandle.getOrigin() instanceof ITeamRepository) {
                            repository = (ITeamRepository)changeSetHandle.getOrigin();                        
                        }
                        if (repository != null) {
                            addChangeSet(changeSets, repository, changeSetHandle);
                        }
                    }
                } else
                if (element instanceof ChangeSetWrapper) {
                    ChangeSetWrapper wrapper = (ChangeSetWrapper)element;
                    ITeamRepository repository = wrapper.getRepository();
                    IChangeSetHandle changeSetHandle = wrapper.getChangeSet();
                    if (repository != null && changeSetHandle != null) {
                        addChangeSet(changeSets, repository, changeSetHandle);
                    }
                } else
                if (element instanceof IChangeSetHandle) {
                    IChangeSetHandle changeSetHandle = (IChangeSetHandle)element;
                    ITeamRepository repository = (ITeamRepository)changeSetHandle.getOrigin();
                    if (repository != null && changeSetHandle != null) {
                        addChangeSet(changeSets, repository, changeSetHandle);
                    }
                } else
                if (element instanceof LocateChangeSetsUtil.LcsEditorChangeSetEntry) {
                	LocateChangeSetsUtil.LcsEditorChangeSetEntry changeSetEntry = (LocateChangeSetsUtil.LcsEditorChangeSetEntry)element;
                    ITeamRepository repository = changeSetEntry.getRepository();
                    IChangeSetHandle changeSetHandle = changeSetEntry.getChangeSet();
                    if (repository != null && changeSetEntry != null) {
                        addChangeSet(changeSets, repository, changeSetHandle);
                    }
                } else
                if (element instanceof LcsSearchResultChangeSetEntry) {
                	LcsSearchResultChangeSetEntry changeSetEntry = (LcsSearchResultChangeSetEntry)element;
                    ITeamRepository repository = changeSetEntry.getRepository();
                    IChangeSetHandle changeSetHandle = changeSetEntry.getChangeSet();
                    if (repository != null && changeSetEntry != null) {
                        addChangeSet(changeSets, repository, changeSetHandle);
                    }
                } else
                if (Adapters.hasAdapter(element, IChangeSetHandle.class)) {
                    IChangeSetHandle changeSetHandle = (IChangeSetHandle)Adapters.getAdapter(element, IChangeSetHandle.class);
                    ITeamRepository repository = (ITeamRepository)changeSetHandle.getOrigin();
                    if (repository != null && changeSetHandle != null) {
                        addChangeSet(changeSets, repository, changeSetHandle);
                    }
                } else
                if (element instanceof IHistoryEntry) {
                    IHistoryEntry historyEntry = (IHistoryEntry)element;
                    ChangeSetWrapper wrapper = historyEntry.getChangeSet();
                    if (wrapper != null) {
                        ITeamRepository repository = historyEntry.getRepository();
                        IChangeSetHandle changeSetHandle = wrapper.getChangeSet();
                        if (repository != null && changeSetHandle != null) {
                            addChangeSet(changeSets, repository, changeSetHandle);
                        }
                    }
                }
                
                // From here the checks are separate from the chain above, so an element filed as a
                // change set can also add a workspace, snapshot or baseline. Team place wrappers
                // are filed as streams.
                if (element instanceof TeamPlaceWrapper) {
                    TeamPlaceWrapper wrapper = (TeamPlaceWrapper)element;
                    ITeamRepository repository = wrapper.getRepository();
                    IWorkspaceHandle workspaceHandle = wrapper.getWorkspace();
                    if (repository != null && workspaceHandle != null) {
                        addWorkspace(streams, repository, workspaceHandle);
                    }
                }
                // Starts a second exclusive chain: contributor place wrapper, then sync context,
                // then raw snapshot wrapper. Contributor place wrappers are filed as repository
                // workspaces.
                if (element instanceof ContributorPlaceWrapper) {
                    ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper)element;
                    ITeamRepository repository = wrapper.getRepository();
                    IWorkspaceHandle workspaceHandle = wrapper.getWorkspace();
                    if (repository != null && workspaceHandle != null) {
                        addWorkspace(repositoryWorkspaces, repository, workspaceHandle);
                    }
                } else
                if (element instanceof WorkspaceSyncContext) {
                    WorkspaceSyncContext workspaceSyncContext = (WorkspaceSyncContext)element;
                    IWorkspaceConnection connection = workspaceSyncContext.getLocal();
                    if (connection != null) {
                        ITeamRepository repository = workspaceSyncContext.teamRepository();
                        // The resolved workspace decides the target map by isStream(), so the same
                        // kind of element can land in either streams or repositoryWorkspaces.
                        IWorkspace workspace = workspaceSyncContext.getLocal().getResolvedWorkspace();
                        if (repository != null && workspace != null) {
                            // Usually this will be a stream, but it could also be a workspace.
                            if (workspace.isStream()) {
                            	addWorkspace(streams, repository, workspace);
                            } else {
                                addWorkspace(repositoryWorkspaces, repository, workspace);
                            }
                        }
                    }
                } else
                if (element instanceof RawSnapshotWrapper) {
                    RawSnapshotWrapper wrapper = (RawSnapshotWrapper)element;
                    ITeamRepository repository = wrapper.getRepository();
                    IBaselineSetHandle snapshotHandle = wrapper.getSnapshot();
                    if (repository != null && snapshotHandle != null) {
                        addSnapshot(snapshots, repository, snapshotHandle);
                    }                    
                }

                // Baseline checks form their own group again, so these wrappers are tested even if
                // an earlier group matched the element.
                if (element instanceof BaselineWrapper) {
                    BaselineWrapper wrapper = (BaselineWrapper)element;
                    ITeamRepository repository = wrapper.getRepository();
                    IBaselineHandle baselineHandle = wrapper.getBaseline();
                    if (repository != null && baselineHandle != null) {
                        addBaseline(baselines, repository, baselineHandle);
                    }                    
                }                
                if (element instanceof BaselineHierarchyWrapper) {
                    BaselineHierarchyWrapper wrapper = (BaselineHierarchyWrapper)element;
                    ITeamRepository repository = wrapper.getRepository();
                    // The baseline handle is read through the wrapper's hierarchy rather than
                    // taken directly from the wrapper.
                    IBaselineHandle baselineHandle = wrapper.getHierarchy().getBaselineHandle();
                    if (repository != null && baselineHandle != null) {
                        addBaseline(baselines, repository, baselineHandle);
                    }                    
                } else
                if (element instanceof IBaselineGroup) {
                    IBaselineGroup baselineGroup = (IBaselineGroup)element;
                    IBaselineHandle baselineHandle = baselineGroup.getBaseline();
                    // A baseline group has no repository of its own, so the handle is used only
                    // when its origin is an ITeamRepository; the instanceof test also rejects a
                    // null origin.
                    if (baselineHandle != null && baselineHandle.getOrigin() instanceof ITeamRepository) {
                        addBaseline(baselines, (ITeamRepository)baselineHandle.getOrigin(), baselineHandle);
                    }
                }
                // Checked apart from the chains above, so a history entry that is a baseline is
                // filed here even if it already matched a change set case.
                if (element instanceof IHistoryEntry) {
                    IHistoryEntry historyEntry = (IHistoryEntry)element;
                    if (historyEntry.isBaseline()) {
                        ITeamRepository repository = historyEntry.getRepository();
                        IBaselineHandle baselineHandle = historyEntry.getBaseline();
                        if (repository != null && baselineHandle != null) {
                            addBaseline(baselines, repository, baselineHandle);
                        }
                    }
                }
                
                // Every non-null element is also tried for a snapshot provider, whatever matched
                // above; the HashSet keeps one copy of providers that are equal.
                ISnapshotProvider searchTargetProvider = (ISnapshotProvider)Adapters.getAdapter(element, ISnapshotProvider.class);
                if (searchTargetProvider != null) {
                    searchTargetProviders.add(searchTargetProvider);
                }
            }
        }
        LocateChangeSetsEditor.open(page, new LocateChangeSetsEditorInput(workItems, changeSets, streams, repositoryWorkspaces, snapshots, baselines, searchTargetProviders, LocateChangeSetsEditorInput.getDefaultViewMode()));
    }

    /**
     * Finds or creates the inner map for repo and puts the handle under its item id, so the same
     * work item selected twice, for example directly and through an adapter, yields one entry, the
     * later handle replacing the earlier. The inner map is put back on every call, which just
     * rewrites the same value when it already existed.
     */
    private void addWorkItem(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> workItemsMap, ITeamRepository repo, IWorkItemHandle workItem) {
        Map<UUID, IWorkItemHandle> currentWorkItems = null;
        if (workItemsMap.containsKey(repo)) {
            currentWorkItems = workItemsMap.get(repo);
        }
        // Covers both a repository that has no key yet and a key that maps to null.
        if (currentWorkItems == null) {
            currentWorkItems = new HashMap<UUID, IWorkItemHandle>(1);
        }
        currentWorkItems.put(workItem.getItemId(), workItem);
        workItemsMap.put(repo, currentWorkItems);
    }

    /**
     * Same pattern as addWorkItem for change sets: grouped by repository, keyed by item id, last
     * handle for an id wins.
     */
    private void addChangeSet(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> changeSetsMap, ITeamRepository repo, IChangeSetHandle changeSet) {
        Map<UUID, IChangeSetHandle> currentChangeSets = null;
        if (changeSetsMap.containsKey(repo)) {
            currentChangeSets = changeSetsMap.get(repo);
        }
        if (currentChangeSets == null) {
            currentChangeSets = new HashMap<UUID, IChangeSetHandle>(1);
        }
        currentChangeSets.put(changeSet.getItemId(), changeSet);
        changeSetsMap.put(repo, currentChangeSets);
    }

    /**
     * Serves both the streams and the repositoryWorkspaces maps; run chooses which map to pass.
     */
    private void addWorkspace(Map<ITeamRepository, Map<UUID, IWorkspaceHandle>> workspacesMap, ITeamRepository repo, IWorkspaceHandle workspace) {
        Map<UUID, IWorkspaceHandle> currentWorkspaces = null;
        if (workspacesMap.containsKey(repo)) {
            currentWorkspaces = workspacesMap.get(repo);
        }
        if (currentWorkspaces == null) {
            currentWorkspaces = new HashMap<UUID, IWorkspaceHandle>(1);
        }
        currentWorkspaces.put(workspace.getItemId(), workspace);
        workspacesMap.put(repo, currentWorkspaces);
    }
    
    /**
     * Same repository-then-id grouping for snapshots.
     */
    private void addSnapshot(Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotsMap, ITeamRepository repo, IBaselineSetHandle snapshot) {
        Map<UUID, IBaselineSetHandle> currentSnapshots = null;
        if (snapshotsMap.containsKey(repo)) {
            currentSnapshots = snapshotsMap.get(repo);
        }
        if (currentSnapshots == null) {
            currentSnapshots = new HashMap<UUID, IBaselineSetHandle>(1);
        }
        currentSnapshots.put(snapshot.getItemId(), snapshot);
        snapshotsMap.put(repo, currentSnapshots);
    }
    
    /**
     * Same grouping for baselines; the map parameter holds baselines despite its name.
     */
    private void addBaseline(Map<ITeamRepository, Map<UUID, IBaselineHandle>> snapshotsMap, ITeamRepository repo, IBaselineHandle baseline) {
        Map<UUID, IBaselineHandle> currentBaselines = null;
        if (snapshotsMap.containsKey(repo)) {
            currentBaselines = snapshotsMap.get(repo);
        }
        if (currentBaselines == null) {
            currentBaselines = new HashMap<UUID, IBaselineHandle>(1);
        }
        currentBaselines.put(baseline.getItemId(), baseline);
        snapshotsMap.put(repo, currentBaselines);
    }
}
