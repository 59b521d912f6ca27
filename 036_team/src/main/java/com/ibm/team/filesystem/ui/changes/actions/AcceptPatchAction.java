/*
 * Lets the user accept selected change sets into workspaces, with the accept work queued as a
 * repository operation. The selection becomes change set locators, which are fetched. Each change
 * set's component is mapped to a target workspace through the dilemma handler, and the change sets
 * are accepted in groups keyed by workspace and repository. Accept failures are sorted into gaps,
 * n-way forks or active change sets. Overlapping active change sets can be closed and accepted
 * again, and failed ones can be applied as patch content. The static workspace-choosing helpers
 * run their dialog through syncExec, so they can be called from a job.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.changes.actions.AcceptDilemmaHandler.FailureAction;
import com.ibm.team.filesystem.ui.changes.actions.AcceptDilemmaHandler.FailureReason;
import com.ibm.team.filesystem.ui.changes.actions.AcceptDilemmaHandler.OverlappingSuspendedResult;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesViewLabelProvider;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.configuration.WorkspaceContextUtil;
import com.ibm.team.internal.filesystem.ui.patches.ApplyPatchUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ActiveChangeSetsException;
import com.ibm.team.scm.common.ActiveChangeSetsOverlapException;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * Accepts the selected change sets into a workspace. Where a component is available in more than one
 * workspace, the user is prompted to choose. Change sets that cannot be accepted may be applied as content.
 */
public class AcceptPatchAction extends AbstractActionDelegate {    

    /**
     * Does nothing for an empty selection. The locators, the update warning and the dilemma
     * handler are built here when the action runs, before the operation is queued, and the queued
     * operation only passes them to acceptChanges.
     */
    @Override
	@SuppressWarnings("unchecked")
	public void run(Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		
    	if (selection.size() == 0) return;
    	
    	// Elements that are not change sets, change set handles or remote activities are dropped,
    	// so this list may be shorter than the selection, or even empty.
    	final List<ItemLocator<IChangeSet>> changeSets = extractChangeSets(selection.toList());
    	final UIContext context = getContext();
    	final WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(context, Messages.AcceptPatchAction_AcceptingChangesJobName);
    	final StandardAcceptDilemmaHandler dilemmaHandler = new StandardAcceptDilemmaHandler(context);
    	getOperationRunner().enqueue(Messages.AcceptPatchAction_AcceptingChangesJobName, new RepositoryOperation() {
            @Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
            	// acceptChanges declares the same checked exceptions as repositoryRun, so they
            	// pass straight out of the operation.
            	acceptChanges(warnWorkspaceUpdate, dilemmaHandler, changeSets, monitor);
            }
    	});
    }

    /**
     * Returns the outgoing workspace connection for the component, or null when it has no accept
     * context or the user picks none. A dialog is shown only for two or more candidate contexts;
     * with exactly one, its workspace is returned directly.
     */
    public static IWorkspaceConnection pickLoadedWorkspaceForComponent(Shell shell, IComponentHandle component){
        
        Collection<IComponentSyncContext> contexts = ComponentSyncUtil.getBestContextsForAccept(component);
        if(contexts.isEmpty()){
            return null;
        }
        IComponentSyncContext context = contexts.iterator().next();
        if(contexts.size() == 1){
            return context.getOutgoingTeamPlace();
        }
        // The component comes from the first context, and promptForContext recomputes the
        // candidate list from it.
        context = promptForContext(shell, context.getComponent());
        return context != null ? context.getOutgoingTeamPlace() : null;
        
    }
    
    
    /**
     * Prompts the user to select a workspace context for the given component.
     */
    public static IComponentSyncContext promptForContext(Shell shell, final IComponent component){
    	return promptForContext(shell, component, NLS.bind(Messages.AcceptPatchAction_SelectWorkspaceMessage, component.getName()));
    }

    /**
     * Blocks until the dialog closes, because syncExec runs the runnable on the display thread and
     * waits for it; the result list carries the choice out of the runnable. Returns the first
     * chosen workspace that has a sync context for the component, or null. The message goes
     * through NLS.bind with the component name, so it may hold a placeholder for that name.
     */
    public static IComponentSyncContext promptForContext(Shell shell, final IComponent component, String message){

        final ArrayList<IComponentSyncContext> result = new ArrayList<IComponentSyncContext>();
        shell.getDisplay().syncExec(new Runnable(){
            public void run() {

                ListSelectionDialog dialog = new ListSelectionDialog(shell, ComponentSyncUtil.getWorkspaceContexts(ComponentSyncUtil.getBestContextsForAccept(component)),
                        new ArrayContentProvider(), new LocalWorkspaceChangesViewLabelProvider(), NLS.bind(message, component.getName()));
                dialog.setTitle(Messages.AcceptPatchAction_OverlappingComponentsTitle);
                dialog.open();

                // getResult is null when the dialog is cancelled, so nothing is added and null is
                // returned.
                Object[] selection = dialog.getResult();
                if (null != selection) {
                    for (int i = 0; i < selection.length; i++) {    
                        IWorkspaceSyncContext workspaceContext = (IWorkspaceSyncContext)selection[i];
                        
                        // The dialog lists workspace contexts, so each pick is mapped back to the
                        // component's context in that workspace; a workspace with no context for
                        // this component is skipped.
                        IComponentSyncContext context = workspaceContext.getComponentSyncModel().getComponentSyncContext(workspaceContext.getLocal(), component);
                        if(null != context){
                            result.add(context);
                        }
                    }
                }
            }
        });                
        return result.isEmpty() ? null : result.get(0);        
    }
    
    /**
     * Keeps selection order and any duplicates. A remote activity's change set is located through
     * the local repository of its activity source model.
     */
    public static List<ItemLocator<IChangeSet>> extractChangeSets(Collection selection){

        List<ItemLocator<IChangeSet>> result = NewCollection.arrayList();
        for (Iterator iSelection = selection.iterator(); iSelection.hasNext();) {
            
            Object element = iSelection.next();
            if (element instanceof IChangeSet) {
            	result.add(ItemLocator.forItem((IChangeSet)element));
            } 
            else if (element instanceof IChangeSetHandle) {
                ITeamRepository repository = (ITeamRepository)((IChangeSetHandle)element).getOrigin();
                // A handle with no origin has no repository to locate it in, so it is skipped
                // instead of failing the whole selection.
                if(null == repository){
                    continue;
                }
                ItemLocator<IChangeSet> nextChange = ItemLocator.create(repository, (IChangeSetHandle)element);
                result.add(nextChange);
            }
            else if (element instanceof IRemoteActivity) {
                IRemoteActivity remoteActivity = (IRemoteActivity)element;
                ITeamRepository repository = remoteActivity.getActivitySource().getModel().localTeamRepository();
                ItemLocator<IChangeSet> nextChange = ItemLocator.create(repository, remoteActivity.getChangeSetHandle());
                result.add(nextChange);
            }
        }

        return result;
    }
    

    /**
     * Spends one 100-tick monitor: 10 for fetching, 10 for workspace contexts and 60 for the first
     * accept pass, then resets the remainder for the failure report and patch steps. Unclassified
     * repository exceptions, and status exceptions without a repository cause, end the run; groups
     * accepted before that point are not undone here.
     */
    public static void acceptChanges(WorkspaceUpdateDilemmaHandler warnWorkspaceUpdate, AcceptDilemmaHandler handler, List<ItemLocator<IChangeSet>> changeSets, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException, OperationCanceledException, OperationFailedException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        // Only change sets that could be fetched appear as keys, so the difference from the input
        // shows which ones were not found.
        Map<ItemLocator<IChangeSet>, IChangeSet> fetchedChangeSets = ItemFetcher.fetchCurrents(changeSets, true, progress.newChild(10));
        Set<ItemLocator<IChangeSet>> notFound = new HashSet<ItemLocator<IChangeSet>>(changeSets);
        notFound.removeAll(fetchedChangeSets.keySet());
        if (notFound.size() > 0) {
        	// The patch handler hears about unfound change sets before any workspace is chosen; if
        	// it returns, the rest works on the fetched change sets only.
        	handler.getPatchDilemmaHandler().changeSetNotFound(changeSets, fetchedChangeSets, notFound);
        }

        Set<ItemId<IComponent>> components = NewCollection.hashSet();
        for (IChangeSet change : fetchedChangeSets.values()) {
        	components.add(ChangeSetUtil.getComponent(change));
        }
        // Binning below looks up this map by each change set's component to find its workspace.
        Map<ItemId<IComponent>, WorkspaceNamespace> workspaces = handler.selectWorkspaces(components);

        Map<WorkspaceNamespace, WorkspaceContext> contexts = NewCollection.hashMap();
        // One tick per map entry. A workspace shared by several components has its context fetched
        // once per component, and the later fetch replaces the earlier one in the map.
        SubMonitor fetchWorkspaceProgress = progress.newChild(10).setWorkRemaining(workspaces.size());
        for (WorkspaceNamespace next: workspaces.values()) {
        	contexts.put(next, (WorkspaceContext)next.getContext(fetchWorkspaceProgress.newChild(1)));
        }

        // Holds the same change sets as notFound, but in input order, and it goes to the accept
        // handler rather than the patch handler.
        List<ItemLocator<IChangeSet>> missingChangeSets = NewCollection.arrayList();
        for (ItemLocator<IChangeSet> next: changeSets) {
        	IChangeSet changeSet = fetchedChangeSets.get(next);
        	if (changeSet == null) {
            	missingChangeSets.add(next);
            }
        }
        if (!missingChangeSets.isEmpty()) {
        	handler.missingChangeSetDetected(missingChangeSets);
        }
        
        // Bin change sets by workspace and repository
        Map<WorkspaceNamespace, Map<UUID, List<ItemId<IChangeSet>>>> changeSetsByWorkspace = NewCollection.hashMap();
        // Repositories are recorded for every locator, fetched or not, so each repository id in
        // the bins can be turned back into its repository.
        Map<UUID, ITeamRepository> repos = new HashMap<UUID, ITeamRepository>();
        // Example: change sets a and b in repository R1 and c in R2, all with components mapped to
        // workspace W, give W → {R1 → [a, b], R2 → [c]}. The loop below then makes one accept call
        // per repository for W.
        for (ItemLocator<IChangeSet> next: changeSets) {
        	ITeamRepository tr = next.getRepository();
            repos.put(tr.getId(), tr);
            IChangeSet changeSet = fetchedChangeSets.get(next);
            if (changeSet != null) {
            	ItemId<IComponent> component = ChangeSetUtil.getComponent(changeSet);
            	WorkspaceNamespace workspace = workspaces.get(component);
            	Map<UUID, List<ItemId<IChangeSet>>> map = changeSetsByWorkspace.get(workspace);
            	if (map == null) {
            		map = new HashMap<UUID, List<ItemId<IChangeSet>>>();
            		changeSetsByWorkspace.put(workspace, map);
            	}
            	List<ItemId<IChangeSet>> list = map.get(tr.getId());
            	if (list == null) {
            		list = NewCollection.arrayList();
            		map.put(tr.getId(), list);
            	}
            	list.add(next.getItemId());
            }
        }

        Map<WorkspaceNamespace, Map<UUID, List<ItemId<IChangeSet>>>> failures = NewCollection.hashMap();
        // Records which workspace and repository each overlapping group came from, so the resume
        // step can accept the same groups again.
        Map<WorkspaceNamespace, Map<UUID, List<ItemId<IChangeSet>>>> overlapActiveFound = NewCollection.hashMap();

        List<ItemLocator<IChangeSet>> allFailed = NewCollection.arrayList();
        List<ItemLocator<IChangeSet>> allOverlappingSuspended = NewCollection.arrayList();

        // alreadyInHistory is set when any accept returns false. reason ends as the reason of the
        // last classified failure and is used for every change set in the report: a gap in one
        // group followed by an n-way fork in another reports all of them as NWAYFORKS.
        boolean alreadyInHistory = false;
        FailureReason reason = FailureReason.UNKNOWN;
        
        // Attempt accept on each
        SubMonitor acceptProgress = progress.newChild(60).setWorkRemaining(fetchedChangeSets.size());
        
        for(Map.Entry<WorkspaceNamespace, Map<UUID, List<ItemId<IChangeSet>>>> next: changeSetsByWorkspace.entrySet()) {
            
            WorkspaceContext context = contexts.get(next.getKey());
            
            Map<UUID, List<ItemId<IChangeSet>>> crossRepos = next.getValue();
            for(UUID repoId : crossRepos.keySet()){
                ITeamRepository tr = repos.get(repoId);
                List<ItemId<IChangeSet>> componentChangeSets = crossRepos.get(repoId);
                
                TeamRepositoryException originalTRE = null;
                FileSystemStatusException e1 = null;
                Throwable e = null;
                try {
                    // A false result is only remembered here. The loop goes on with the next
                    // group, and the flag is reported later if nothing failed.
                    boolean result = WorkspaceContextUtil.accept(context, tr, componentChangeSets, warnWorkspaceUpdate, acceptProgress.newChild(componentChangeSets.size()));
                    if(!result) {
                        alreadyInHistory = true;
                    }
                }catch(FileSystemStatusException fsce) { // use the wrapped cause, if any, to determine the failure reason
                    e1 = fsce;
                    // A wrapped repository exception is classified below like a direct one;
                    // without a cause, the status exception itself is kept in e.
                    Throwable cause = fsce.getStatus().getException();
                    e =  (null == cause) ? fsce : cause;
                }catch(TeamRepositoryException tre) {
                    originalTRE = tre;
                    e = tre;
                }
                
                if( e != null) {
                    // figure out failure reason
                    if(e instanceof TeamRepositoryException) {

                        // reason is reset for each failing group, so a group with no recognised
                        // cause is rethrown instead of inheriting an earlier group's reason.
                        reason = FailureReason.UNKNOWN;
                        if(e instanceof ActiveChangeSetsOverlapException) {
                            // An overlap is recorded twice: here for the resume choice and, by
                            // falling through below, in failures and allFailed, so it is still
                            // reported if the resume does not clear it.
                            overlapActiveFound.put(next.getKey(),
                                    Collections.singletonMap(repoId, componentChangeSets));
                            allOverlappingSuspended.addAll(ItemLocator.idsToLocators(RepositoryNamespace.create(context.getNamespace().getRepository()), componentChangeSets));
                            reason = FailureReason.ACTIVE_CHANGE_SETS;
                            
                        } else if (e instanceof GapException) {
                            reason = FailureReason.GAPS;
                            
                        } else if(e instanceof NWayConflictUnsupportedException) {
                            reason = FailureReason.NWAYFORKS;
                            
                        } else if(e instanceof ActiveChangeSetsException) {
                            // Ids are turned back into locators in the workspace's repository to
                            // find the fetched change sets. The failure counts as
                            // ACTIVE_CHANGE_SETS only if at least one of them is active; otherwise
                            // reason stays UNKNOWN and the exception is rethrown.
                            RepositoryNamespace namespace = RepositoryNamespace.create(context.getNamespace().getRepository());
                            for (ItemId<IChangeSet> changeSetId : componentChangeSets) {
                            	ItemLocator<IChangeSet> locator = ItemLocator.create(namespace, changeSetId);
                            	IChangeSet changeSet = fetchedChangeSets.get(locator);
                            	if (changeSet != null) {
                            		if (changeSet.isActive()) {
	                                    reason = FailureReason.ACTIVE_CHANGE_SETS;
                            		}
                            	}
                            }
                        }
                        
    
                        if (reason == FailureReason.UNKNOWN) {
                            // This ends all remaining groups. When e was the cause of a status
                            // exception, the cause is thrown, not the wrapper.
                            throw (TeamRepositoryException)e;
                        }
    
                        failures.put(next.getKey(), Collections.singletonMap(repoId, componentChangeSets));
                        allFailed.addAll(ItemLocator.idsToLocators(RepositoryNamespace.create(context.getNamespace().getRepository()), componentChangeSets));
                        
                    } else if(e1 != null) {  // rethrow e1 which is a fsce
                        // A status exception whose cause is missing or is not a repository
                        // exception is not classified and propagates unchanged.
                        throw e1;
                        
                    } else if(originalTRE != null)  { // rethrow tre
                        throw originalTRE;
                    }
                }
            }
        }

        // Collects change sets the user chose to apply as patch content, from the overlap choice
        // or from the failure report.
        List<ItemLocator<IChangeSet>> toApplyAsContent = NewCollection.arrayList();

        if(!allOverlappingSuspended.isEmpty()) {
            // Results other than APPLY_CONTENT and COMPLETE_AND_RESUME do nothing more here,
            // leaving the groups in allFailed for the failure report.
            OverlappingSuspendedResult overlapDecision = handler.overlappingSuspendedFound(allOverlappingSuspended, progress.newChild(3));

            if (overlapDecision == OverlappingSuspendedResult.APPLY_CONTENT) {
                toApplyAsContent.addAll(allOverlappingSuspended);
            }
            else if (overlapDecision == OverlappingSuspendedResult.COMPLETE_AND_RESUME) {
                // Resume
                SubMonitor acceptProgress1 = progress.newChild(20).setWorkRemaining(allOverlappingSuspended.size());
                
                for(Map.Entry<WorkspaceNamespace, Map<UUID, List<ItemId<IChangeSet>>>> next: overlapActiveFound.entrySet()) {

                    WorkspaceContext context = contexts.get(next.getKey());
                    Map<UUID, List<ItemId<IChangeSet>>> componentChangeSets = next.getValue();
                    // Each value was stored as a singleton map, so the inner loop runs once and
                    // its two 50-tick children use up the 100.
                    SubMonitor iterationProgress = acceptProgress1.newChild(componentChangeSets.size()).setWorkRemaining(100);
                    for(UUID repoID : componentChangeSets.keySet()) {
                        try {
                            // The group is closed before the accept is tried again. Only a true
                            // result removes it from allFailed; a false one leaves it there and
                            // sets alreadyInHistory.
                            context.close(componentChangeSets.get(repoID), iterationProgress.newChild(50));
                            ITeamRepository teamRepository = repos.get(repoID);
                            boolean result = WorkspaceContextUtil.accept(context, teamRepository, componentChangeSets.get(repoID), warnWorkspaceUpdate, iterationProgress.newChild(50));
                            if(!result) {
                                alreadyInHistory = true;
                            } else {
                                allFailed.removeAll(ItemLocator.idsToLocators(RepositoryNamespace.create(next.getKey().getRepository()), componentChangeSets.get(repoID)));
                            }
                        } catch(GapException e) {
                            // A gap on retry puts the group back into allFailed with reason GAPS.
                            // Any other exception from close or accept propagates out of the
                            // method.
                            failures.put(next.getKey(), componentChangeSets);
                            allFailed.addAll(ItemLocator.idsToLocators(RepositoryNamespace.create(next.getKey().getRepository()), componentChangeSets.get(repoID)));
                            reason = FailureReason.GAPS;
                        }
                    }
                }
            }
        }

        // The remaining budget is reset to 40 whatever the resume branch used: 10 for the failure
        // report and 30 for applying content.
        progress.setWorkRemaining(40);

        // Report failures
        if (!allFailed.isEmpty()) {
            // With failures, the handler chooses how to proceed, and APPLY_CONTENT sends every
            // failed change set to the patch step. The already-in-history notice is given only
            // when nothing failed.
            FailureAction result = handler.reportFailure(allFailed, reason, progress.newChild(10));
            if (result == FailureAction.APPLY_CONTENT) {
                toApplyAsContent.addAll(allFailed);
            }
        }
        else if (alreadyInHistory) {
            handler.alreadyInHistoryFound();
        }
        
        progress.setWorkRemaining(30);
        
        // Apply as content
        if(!toApplyAsContent.isEmpty()) {
            
            // Half of the final 30 ticks goes to grouping here and the other half to applyAsPatch.
            SubMonitor applyAsContentProgress = progress.newChild(15);
            // Change sets are grouped by repository because wrappers are built per repository.
            Map<ITeamRepository, List<IChangeSet>> changeSetsToApply = new HashMap<ITeamRepository, List<IChangeSet>>();
            for(ItemLocator<IChangeSet> next : toApplyAsContent){
                CollectionUtil.addToMapOfLists(changeSetsToApply, next.getRepository(), fetchedChangeSets.get(next));
            }
            List<ChangeSetWrapper> wrappers = NewCollection.arrayList();

            applyAsContentProgress.setWorkRemaining(changeSetsToApply.size());
            for(Map.Entry<ITeamRepository, List<IChangeSet>> next : changeSetsToApply.entrySet()) {
                wrappers.addAll(ChangeSetWrapper.getWrappers(next.getKey(), next.getValue()));
            }
            
            // The same patch dilemma handler that heard about unfound change sets is passed to the
            // patch application.
            ApplyPatchUtil.applyAsPatch(handler.getPatchDilemmaHandler(), wrappers, false, progress.newChild(15));
        }
    }
}
