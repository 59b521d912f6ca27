/*
 * Opens change sets selected in a search view, either in the change explorer or in the change
 * summary view, and picks the workspace best suited to a group of change sets. Both opening paths
 * first call getSnapshot, which rejects an empty selection, or one that spans several
 * repositories, with a message dialog. Otherwise getSnapshot yields the snapshot to show the
 * change sets against, and the de-duplicated change sets go to the target view. pickBestWorkspace
 * reduces change sets to their components and scores each workspace in the component sync model by
 * how many of those components it holds and has loaded.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset.actions;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenChangeSetAction extends AbstractActionDelegate {
    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#run(org.eclipse.swt.widgets.Shell, org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Every selected element is read as a ChangeSetWrapper. run passes true and always goes to
        // the change explorer.
        UIContext context = getContext();
        List<ChangeSetWrapper> result = selection.toList();
        openChangeSets(context, result, true);
    }

    /**
     * Pick a best workspace given a few criteria optimization
     * @param changeSets
     * @return the best workspace (the null item indicates none was found)
     */
    public static ItemId<IWorkspace> pickBestWorkspace(List<IChangeSet> changeSets) {
        // Components are collected into a set, so several change sets in one component count once
        // when workspaces are scored.
        Set<ItemId<IComponent>> referencedComponents = computeReferencedComponents(changeSets);
        ItemId<IWorkspace> bestWorkspace = pickBestWorkspaceFor(referencedComponents);
        return bestWorkspace;
    }
    
    public static SnapshotId getSnapshot(UIContext context, List<ChangeSetWrapper> result) {
        // An empty list shows a no-results dialog and returns null, and both callers then open
        // nothing.
        if(result.isEmpty()) {
            MessageDialogFactory.showMessage(
                context.getShell(),
                Messages.OpenChangeSetAction_noResultsDialogTitle,
                StatusUtil.newStatus(OpenChangeSetAction.class, 1, Messages.OpenChangeSetAction_noResultsDialogText));
            return null;
        }
        Set<ITeamRepository> repos = NewCollection.hashSet();
        SnapshotId snapshot = null;
        // Gathers each wrapper's repository and keeps the snapshot of the last
        // ChangeSetInContextWrapper in list order. For example, wrappers [in-context S1, plain,
        // in-context S2] yield S2.
        for(ChangeSetWrapper next : result) {
            repos.add(next.getRepository());
            if(next instanceof ChangeSetInContextWrapper) {
                ChangeSetInContextWrapper changeSetInContext = (ChangeSetInContextWrapper)next;
                snapshot = changeSetInContext.getSnapshot();
            }
        }
        // Change sets from more than one repository are not opened together, so a dialog is shown
        // and null returned.
        if(repos.size() > 1) {
            MessageDialogFactory.showMessage(
                context.getShell(),
                Messages.OpenChangeSetAction_unableToOpenSelectionDialogTitle,
                StatusUtil.newStatus(OpenChangeSetAction.class, 1, Messages.OpenChangeSetAction_unableToOpenSelectionDialogText));
            return null;
        }
        // The set holds exactly one repository here, since the list was non-empty and a larger set
        // returned above.
        ITeamRepository repo = repos.iterator().next();
        // When no wrapper carried a snapshot, an empty snapshot id for that repository is used
        // instead.
        if(snapshot == null) {
            snapshot = SnapshotId.createEmptyId(repo);
        }
        return snapshot;
    }

    /**
     * Opens the given change sets in the change explorer.
     * @param context
     * @param result
     * @param inChangeExplorer
     */
    public static void openChangeSets(UIContext context, List<ChangeSetWrapper> result, boolean inChangeExplorer) {
        SnapshotId snapshot = getSnapshot(context, result);
        if(snapshot != null) {
            // ChangeSetWrapper.getChangeSets extracts the handles and filterDupes removes repeats,
            // so a change set selected twice is opened once.
            List<? extends IChangeSetHandle> changeSets = CollectionUtil.filterDupes(ChangeSetWrapper.getChangeSets(result));
            ChangesViewConverter.openChangeExplorer(context.getPage(), new ChangeSetInput(snapshot, changeSets));
        }        
    }
    
    
    /**
     * Opens the given change sets in the change summary view.
     */
    public static void openChangeSetsInChangeSummary(UIContext context, List<ChangeSetWrapper> result) {
        SnapshotId snapshot = getSnapshot(context, result);
        if(snapshot != null) {
            List<? extends IChangeSetHandle> changeSets = CollectionUtil.filterDupes(ChangeSetWrapper.getChangeSets(result));

            // open the change summary view
            ChangeSummaryView.open(snapshot, changeSets);
        }        
    }
    
    /**
     * Determines the most appropriate workspace given a list changed components
     * @param referencedComponents the changed components
     * @return the most appropriate workspace
     */
    public static ItemId<IWorkspace> pickBestWorkspaceFor(Set<ItemId<IComponent>> referencedComponents) {
        ComponentSyncModel model = (ComponentSyncModel) FileSystemResourcesPlugin.getComponentSyncModel();
        IWorkspaceSyncContext[] contexts = model.getWorkspaceSyncContexts();
        // Starts as the null workspace item with zero scores. A workspace must beat the current
        // best strictly, so one with no matching component is never chosen, and the null item
        // comes back when nothing matches.
        ItemId<IWorkspace> bestSoFar = ItemId.getNullItem(IWorkspace.ITEM_TYPE);
        
        int bestMatchedComponents = 0;
        int bestMatchedLoadedComponents = 0;

        for(int idx = 0; idx < contexts.length; idx++) {
            IWorkspaceSyncContext next = contexts[idx];
            IComponentSyncContext[] components = next.getComponentSyncContexts();
            ItemId<IWorkspace> nextWorkspace = ItemId.forItem(next.getLocal().getResolvedWorkspace());
            
            int matchedComponents = 0;
            int matchedLoadedComponents = 0;
            for(int contextIdx = 0; contextIdx < components.length; contextIdx++) {
                IComponentSyncContext nextContext = components[contextIdx];
                ItemId<IComponent> nextComponent = PendingChangesUtil.getComponent(nextContext);
                // Only components named by the change sets count. Loaded ones are also counted
                // separately to break ties.
                if(referencedComponents.contains(nextComponent)) {
                    matchedComponents++;
                    if(PendingChangesUtil.isLoaded(nextContext)) {
                        matchedLoadedComponents++;
                    }
                }
            }
            
            // The matched count decides first, and the loaded count only on a tie. Example: A
            // matches 2 with 1 loaded and B matches 2 with 2 loaded, so B wins; C matching 3 with
            // none loaded would beat both. A full tie keeps the earlier workspace.
            boolean isNewBest = matchedComponents > bestMatchedComponents;
            if(matchedComponents == bestMatchedComponents) {
                isNewBest = matchedLoadedComponents > bestMatchedLoadedComponents;
            }
            
            if(isNewBest) {
                bestSoFar = nextWorkspace;
                bestMatchedLoadedComponents = matchedLoadedComponents;
                bestMatchedComponents = matchedComponents;
            }
        }
        
        return bestSoFar;
    }

    /**
     * Collects the components the given change sets belong to.
     */
    protected static Set<ItemId<IComponent>> computeReferencedComponents(List<IChangeSet> changeSets) {
        Set<ItemId<IComponent>> result = NewCollection.hashSet();
        for(IChangeSet next : changeSets) {
            // ChangeSetUtil.getComponent gives each change set's component id, and the set drops
            // duplicates.
            result.add(ChangeSetUtil.getComponent(next));
        }
        return result;
    }
}
