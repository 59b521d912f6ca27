/*
 * Starts a check-in-and-deliver from a sync-view selection. The selected local changes are grouped
 * by the sync context of their parent folder, and the outgoing change sets of those contexts are
 * collected for the wizard's warning. A project area is then resolved for work item handling. A
 * first queued repository operation sets up the work item creator off the UI thread, then opens
 * the wizard on the display thread. Only if the dialog returns OK does a second queued operation
 * link the change sets to a work item and check in and deliver every group.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.workitems.IWorkItemOperationFactory;
import com.ibm.team.filesystem.client.workitems.operations.ICheckinAndDeliverOperation;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.util.WarnDeliverUser;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CheckinAndDeliverAction extends AbstractActionDelegate  {
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        
        // Holds the first context met while grouping; the repository and the project area lookup
        // come from this one context only, even when the selection spans several.
        IComponentSyncContext componentSyncContext = null;
        
        List list = selection.toList();
        // Only the first of the sets that filter returns is used; if it is empty the action ends
        // before any UI appears.
        Set<ILocalChange> localChanges = ComponentSyncUtil.filter(list, ILocalChange.class, Object.class)[0];
        if(localChanges.isEmpty()) {
            return;
        }

        Map<IComponentSyncContext, List<ILocalChange>> contexts = new HashMap<IComponentSyncContext, List<ILocalChange>>();
        final Map<UUID, List<IChangeSet>> changeSetsByComponent = new HashMap<UUID, List<IChangeSet>>();
        for(ILocalChange localChange : localChanges) {
            IUnresolvedFolder folder = ComponentSyncUtil.findParent(localChange);
            // A change with no parent unresolved folder is left out of every group and so is never
            // delivered.
            if(folder == null) continue;
            IComponentSyncContext context = folder.getModel();
            // Groups are keyed in a HashMap, so changes fall into the same group only when their
            // contexts are equal as map keys.
            List<ILocalChange> changes = contexts.get(context);
            if(changes == null) {
                changes = new ArrayList<ILocalChange>();
                contexts.put(context, changes);
            }
            changes.add(localChange);
            if(componentSyncContext == null) {
                componentSyncContext = folder.getModel();
            }
        }

        // This covers a selection whose changes all lacked a parent folder, so nothing was
        // grouped.
        if(contexts.isEmpty() || (componentSyncContext == null)) {
            return;
        }
        List<IChangeSet> allChangeSets = new ArrayList<IChangeSet>();
        for(IComponentSyncContext context : contexts.keySet()) {
            List<IChangeSet> changeSets = new ArrayList<IChangeSet>();
            // Change sets are gathered from each context's outgoing activities; activities without
            // a change set are skipped.
            Collection<IRemoteActivity> remoteActivities = ComponentSyncUtil.getActivities(context.getOutgoingActivitySource());
            for(IRemoteActivity remoteActivity : remoteActivities) {
                IChangeSet changeSet = remoteActivity.getChangeSet();
                if(changeSet != null) {
                    changeSets.add(changeSet);
                }
            }
            // A component is recorded only if it has at least one outgoing change set, keyed by
            // the component's item id; allChangeSets drives the warning shown on the wizard's
            // comment page.
            if(changeSets.size() > 0) {
                changeSetsByComponent.put(context.getComponent().getItemId(), changeSets);
                allChangeSets.addAll(changeSets);
            }
        }

        ITeamRepository repo = componentSyncContext.localTeamRepository();
        
        // Get the Project Area first ...
        IProjectAreaHandle project = getProject(componentSyncContext, shell);
        // A null here means the lookup threw, was cancelled or the user picked no project area,
        // and the action ends with no message.
        if (project == null)
        	return;
        
        final LightweightWorkItemCreationContext creationContext = new LightweightWorkItemCreationContext(project);
        final ILightWeightWorkItemCreator creator = (ILightWeightWorkItemCreator) Adapters.getAdapter(creationContext, ILightWeightWorkItemCreator.class);
        // The wizard is built before the job is queued so the job can still call
        // disableWorkItemCreation, which asserts that no dialog container has been set yet.
        final CheckinAndDeliverWizard wizard = new CheckinAndDeliverWizard(repo, Messages.CheckinAndDeliverAction_WIZARD_NAME, project, allChangeSets, creator);

        getOperationRunner().enqueue(Messages.CheckinAndDeliverAction_JOB_NAME, new RepositoryOperation(componentSyncContext.localTeamRepository()) {
            // Runs in the background, so creator initialisation does not block the UI thread; the
            // dialog is opened later through the display.
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
            	/*
            	 * Initialize the creator; work item creation is disabled if that fails.
            	 */
            	try {
                	IStatus creatorInitStatus = creator.init(new LightweightWorkItemCreationContext(project), monitor);
                	if (!creatorInitStatus.isOK()) {
                		// Hmm - We can't init the creator .. disable the ability to make WI's (with this dialog)
                		wizard.disableWorkItemCreation();
                	}
            	} catch (AssertionFailedException ex) {
            		wizard.disableWorkItemCreation();
            	}
            	/*
            	 * Do the UI..
            	 */
            	Runnable r = new Runnable() {
            		public void run() {
                        // Creating the dialog here attaches the wizard to its container, which is
                        // why any disable call has to happen earlier in this method.
                        WizardDialog dialog = new WizardDialog(shell, wizard);
                        if (dialog.open() == Window.OK) {

                            // Cancelling the dialog queues nothing, so no check-in or delivery
                            // happens.
                            CheckinAndDeliverAction.this.getOperationRunner().enqueue(Messages.CheckinAndDeliverAction_JOB_NAME, new RepositoryOperation() {
                                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {

                                    ICheckinAndDeliverOperation operation = IWorkItemOperationFactory.instance.getCheckinAndDeliverOperation(new WarnDeliverUser(shell, Messages.CheckinAndDeliverAction_WIZARD_NAME));
                                    // A work item picked or created in the wizard wins; otherwise
                                    // the currently active work item is used, which may itself be
                                    // null.
                                    IWorkItemHandle wiHandle = (wizard.getWorkItemToAssign() != null) ? wizard.getWorkItemToAssign() : ClientModel.getWorkItemActivationManager().getActiveWorkItem();
                                    // Linkage and comment are set once, before the groups are
                                    // added, so every group shares the same work item and comment.
                                    operation.changeSetLinkage(wiHandle, wizard.getChangeSetComment());

                                    for(IComponentSyncContext context : contexts.keySet()) {
                                        List<ILocalChange> groupedLocalChanges = contexts.get(context);
                                        // One add per context group, each with its own local and
                                        // remote team places, sync report and component; the
                                        // single run then handles them all.
                                        operation.add(context.getOutgoingTeamPlace(), context.getRemoteOutgoingTeamPlace(), context.getOutgoingChangeHistorySyncReport(), context.getComponent(), groupedLocalChanges);
                                    }
                                    operation.run(monitor);
                                }
                            });
                        }
            		}
            	};
            	SWTUtil.runOnce(shell.getDisplay(), r);
            }
        });				
    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Enablement is recomputed from the whole selection; the cast assumes the selection is
        // structured.
        action.setEnabled(ComponentSyncUtil.enableCheckinAndDeliver(((IStructuredSelection) selection).toList()));
    }
    
    
	/**
	 * Looks up the project area inside a progress dialog that runs on the calling UI thread (fork
	 * false) and can be cancelled. The anonymous runnable cannot assign a local, so it writes into
	 * a one-element array. Both exceptions are caught and ignored, leaving the slot null, which
	 * makes the caller stop.
	 */
	private IProjectAreaHandle getProject(final IComponentSyncContext componentSyncContext, final Shell shell) {
		final IWorkspace target = componentSyncContext.getRemoteOutgoingTeamPlace().getResolvedWorkspace();
		final ITeamRepository repo = componentSyncContext.getRemoteOutgoingTeamPlace().teamRepository();

		final IProjectAreaHandle[] projectAreaHandle = new IProjectAreaHandle[1];
		ProgressMonitorDialog projectAreaLookup = new ProgressMonitorDialog(shell);
		try {
			projectAreaLookup.run(false, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						projectAreaHandle[0] = getProjectArea(repo, target, monitor, shell);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
			});

		} catch (InvocationTargetException e) {
		} catch (InterruptedException e) {
		}

		return projectAreaHandle[0];
	}

	/**
	 * Derives the project area from the target workspace's owner: a project-area owner is returned
	 * directly, a team-area owner is fetched in full from the repository to read its project area,
	 * and any other owner makes the user pick one in a dialog.
	 */
	private IProjectAreaHandle getProjectArea(ITeamRepository repo, IWorkspace targetWorkspace, IProgressMonitor monitor, Shell shell) throws TeamRepositoryException {
		IAuditableHandle ownerHandle = targetWorkspace.getOwner();
		if (ownerHandle instanceof IProjectAreaHandle)
			return (IProjectAreaHandle) ownerHandle;

		if (ownerHandle instanceof ITeamAreaHandle) {
			ITeamArea teamArea = (ITeamArea) repo.itemManager().fetchCompleteItem(ownerHandle, 0, monitor);
			return teamArea.getProjectArea();
		}
		
		// Don't know the project - get the user to tell me
		return WorkItemUI.selectProjectArea(shell);
	}
}
