/*
 * Checks in and delivers the local changes under the selected resources, linking the result to a
 * work item chosen in a wizard. run groups the selected shareables by component; for each
 * component it takes the first sync context, records that context's first outgoing change set,
 * walks the shareables to gather real local changes, and adds them to one shared
 * check-in-and-deliver operation. It then looks up the project area through a blocking progress
 * dialog, builds a work item creator and the wizard, and queues a repository job that initialises
 * the creator and opens the wizard on the display thread. Only if the wizard ends with OK does a
 * second job set the work item and comment on the operation and run it.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IShareableVisitor;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.workitems.IWorkItemOperationFactory;
import com.ibm.team.filesystem.client.workitems.operations.ICheckinAndDeliverOperation;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.util.WarnDeliverUser;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

@SuppressWarnings("restriction")
public class CommitAndDeliverAction extends CommonAction {
    
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        runOnSelection(selection, new CommonAction.ITeamPlaceRunnable() {
        
            public IStatus run(final IWorkspaceConnection teamPlace, Object[] selection, IProgressMonitor monitor) {
                
                final IShareable[] shareables = extractShareables(selection);
                // 100 units in total: 5 for grouping, then the rest is re-sized to one unit per
                // component.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                Map<IComponentHandle, IShareable[]> shareablesByComponent;
                try {
                    // Organize the shareables by component
                    shareablesByComponent = partitionByComponent(shareables, progress.newChild(5));
                } catch (FileSystemException e) {
                    return StatusUtil.newStatus(this, e);
                }
                // For example, 3 components leave 3 units, and each loop pass takes one with
                // newChild(1).
                progress.setWorkRemaining(shareablesByComponent.size());
                // Taken from the first component that has a sync context and later used to find
                // the repository, workspace and project area.
                IWorkspaceConnection remoteTeamPlace = null;
                // Handed to the operation factory so the operation can ask the user about deliver
                // problems.
                final WarnDeliverUser dilemnaHandler = new WarnDeliverUser(shell, getOperationName());
                final ICheckinAndDeliverOperation operation = IWorkItemOperationFactory.instance.getCheckinAndDeliverOperation(dilemnaHandler);
                List<IChangeSet> allChangeSets = new ArrayList<IChangeSet>();
                // There is work to commit, find out what to commit
                for (Iterator<Map.Entry<IComponentHandle, IShareable[]>> itr = shareablesByComponent.entrySet().iterator(); itr.hasNext();) {
                    // Each component's single unit is split into 100 finer steps.
                    SubMonitor iterProgress = progress.newChild(1).setWorkRemaining(100);
                    Map.Entry<IComponentHandle, IShareable[]> entry = itr.next();
                    IComponentHandle component = entry.getKey();
                    IComponentSyncContext[] componentSyncContexts = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncContexts(teamPlace, component);
                    // Components with no sync context are skipped, so their changes are not added
                    // to the operation.
                    if (componentSyncContexts.length == 0)
                        continue;
                    
                    // Only need to calculate once
                    IComponentSyncContext componentContext = componentSyncContexts[0];
                    if (remoteTeamPlace == null) {
                        remoteTeamPlace = componentContext.getRemoteOutgoingTeamPlace();
                    }
                    // The break means at most one change set per component, the first activity's;
                    // a component with no activities adds none.
                    for (Iterator itr1 = componentContext.getOutgoingActivitySource().getActivities().iterator(); itr1.hasNext();) {
                        IRemoteActivity activity = (IRemoteActivity)itr1.next();
                        IChangeSet changeSet = activity.getChangeSet();
                        allChangeSets.add(changeSet);
                        break; // only the first activity
                    }
                    try {
                        final IShareable[] commitables = entry.getValue();
                        final List<ILocalChange> toCommit = new ArrayList<ILocalChange>();
                        if (commitables != null) {
                            // 5 of the component's 100 steps are shared out, one per selected
                            // shareable.
                            SubMonitor subProgress = iterProgress.newChild(5).setWorkRemaining(commitables.length);
                            for (int i = 0; i < commitables.length; i++) {
                                ((Shareable)commitables[i]).accept(new IShareableVisitor() {
                                    public boolean visit(IShareable shareable, IProgressMonitor progress) {
                                    	try {
                                            ILocalChange shareableChange = shareable.getChange(progress);
                                            // Null changes and changes of type 0 are left out of
                                            // the commit list.
                                            if (shareableChange != null && shareableChange.getType() != 0) {
                                                toCommit.add(shareableChange);
                                            }
                                        } catch (FileSystemException e) {
                                            // ignore
                                        }
                                        // Returning true lets the visit go on to further
                                        // shareables.
                                        return true;
                                    }

                                    public IComponentHandle getComponent() {
                                        return component;
                                    }
                                }, Integer.MAX_VALUE, true, false, subProgress.newChild(1));
                            }
                        }

                        // Only components with at least one real change are added to the
                        // operation.
                        if (toCommit.size() != 0) {
                            operation.add(componentContext.getOutgoingTeamPlace(), componentContext.getRemoteOutgoingTeamPlace(),
                                    componentContext.getOutgoingChangeHistorySyncReport(), component, toCommit);
                        } else {
                            // Message wording follows the selection size, e.g. 2 unchanged
                            // resources get the plural text, 1 the singular.
                            if (commitables.length > 1) {
                                JFaceUtils.showMessage(
                                        Messages.CheckinAndDeliverAction_RESOURCES_UNCHANGED_DIALOG_TITLE, 
                                        Messages.CheckinAndDeliverAction_RESOURCES_UNCHANGED_DIALOG_MESSAGE,
                                        1);
                            } else {
                                JFaceUtils.showMessage(
                                        Messages.CheckinAndDeliverAction_RESOURCES_UNCHANGED_DIALOG_TITLE, 
                                        Messages.CheckinAndDeliverAction_RESOURCE_UNCHANGED_DIALOG_MESSAGE,
                                        1);
                            }
                            // Returning here ends run at once, so no wizard opens and later
                            // components are not examined, even if earlier ones added changes.
                            return Status.OK_STATUS;
                        }
                        // Restores the step count for the next pass.
                        iterProgress.setWorkRemaining(100);
                    } catch (TeamRepositoryException e) {
                        return StatusUtil.newStatus(this, e);
                    }
                }
                // Runs a blocking lookup on the display thread; the handle is null if that lookup
                // failed or was cancelled.
                final IProjectAreaHandle project = getProject(shell, remoteTeamPlace.teamRepository(), remoteTeamPlace.getResolvedWorkspace());

                final LightweightWorkItemCreationContext creationContext = new LightweightWorkItemCreationContext(
                        project);
                // The creator comes from adapting the creation context; the wizard uses it to
                // create a new work item.
                final ILightWeightWorkItemCreator creator = (ILightWeightWorkItemCreator) Adapters.getAdapter(
                        creationContext, ILightWeightWorkItemCreator.class);

                final CheckinAndDeliverWizard wizard = new CheckinAndDeliverWizard(teamPlace.teamRepository(), Messages.CheckinAndDeliverAction_WIZARD_NAME, 
                        project, allChangeSets, creator);
                // The creator is initialised inside this repository job, before the wizard opens
                // on the display thread.
                getOperationRunner().enqueue(Messages.CheckinAndDeliverAction_JOB_NAME, new RepositoryOperation(teamPlace.teamRepository()) {
                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                            throws TeamRepositoryException, OperationFailedException {
                        creator.init(creationContext, monitor);
                        Runnable r = new Runnable() {
                            public void run() {
                                WizardDialog dialog = new WizardDialog(shell, wizard);
                                // Only an OK result leads to the check-in and deliver; cancelling
                                // drops the gathered operation.
                                if (dialog.open() == Window.OK) {
                                    getOperationRunner().enqueue(Messages.CheckinAndDeliverAction_JOB_NAME, new RepositoryOperation() {
                                        public void repositoryRun(IProgressMonitor monitor,
                                                IStatusCollector problems) throws TeamRepositoryException,
                                                OperationFailedException {
                                            // The linkage must be set before run so the delivered
                                            // change sets carry the wizard's work item and
                                            // comment.
                                            operation.changeSetLinkage(wizard.getWorkItemToAssign(), wizard.getChangeSetComment());
                                            operation.run(monitor);
                                        }
                                    });
                                }
                            }
                        };
                        // SWT dialogs must be opened on the display thread, so the wizard runnable
                        // is handed to the shell's display.
                        SWTUtil.runOnce(shell.getDisplay(), r);
                    }
                });
                // Brings up the view of pending changes once the work has been queued.
                LocalWorkspaceChangesView.requestShowPendingView();
                return Status.OK_STATUS;
            }
        
        });
    }

    protected String getOperationName() {
        return Messages.CheckinAndDeliverAction_JOB_NAME;
    }
	/**
	 * Extracts a local resource instance from the given editor input object.
	 * 
	 * @param input
	 *            -The editor input
	 * @return The local resource instance
	 */
	protected Object adaptEditorInput(IEditorInput input) {
		return Adapters.getAdapter(input, IResource.class);
	}

	/**
	 * syncExec blocks the caller until the lookup finishes on the display thread. The one-element
	 * array lets the inner runnable hand back its result, and the method returns null if the
	 * lookup threw or was cancelled.
	 */
	private IProjectAreaHandle getProject(final Shell shell, final ITeamRepository repo, final IWorkspace target) {
		final IProjectAreaHandle[] projectAreaHandle = new IProjectAreaHandle[1];
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				ProgressMonitorDialog projectAreaLookup = new ProgressMonitorDialog(shell);
				try {
					// Runs in the UI thread (fork false) and allows cancel.
					projectAreaLookup.run(false, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException,
								InterruptedException {
							try {
								projectAreaHandle[0] = getProjectArea(shell, repo, target, monitor);
							} catch (TeamRepositoryException e) {
								// Wrapped so the repository error fits the IRunnableWithProgress
								// signature; the catch below turns it into a null result.
								throw new InvocationTargetException(e);
							}
						}
					});
				} catch (InvocationTargetException e) {
					// return null
				} catch (InterruptedException e) {
					// return null
				}
			}
		});
		return projectAreaHandle[0];
	}

    /**
     * A workspace owned by a project area gives it directly; one owned by a team area needs the
     * full team area fetched to read its project area; any other owner makes the user choose one.
     */
    private IProjectAreaHandle getProjectArea(Shell shell, ITeamRepository repo, IWorkspace targetWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableHandle ownerHandle = targetWorkspace.getOwner();
		if (ownerHandle instanceof IProjectAreaHandle) {
			return (IProjectAreaHandle) ownerHandle;
		}
		if (ownerHandle instanceof ITeamAreaHandle) {
			ITeamArea teamArea = (ITeamArea) repo.itemManager().fetchCompleteItem(ownerHandle, 0, monitor);
			return teamArea.getProjectArea();
		}
		return WorkItemUI.selectProjectArea(shell);
	}
}
