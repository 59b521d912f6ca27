/*
 * Combines several outgoing change sets from one component of one workspace into a single change
 * set. The change set can be tied to the work item chosen in a wizard. selectionChanged uses
 * shouldEnable to enable the action. run then collects the selection into a CombineChangeSetsInfo,
 * stops on conflicts, and finds a project area from the workspace owner or by prompting. It builds
 * the wizard and queues a repository job that prepares the wizard and opens it on the UI thread.
 * On OK, a second job runs the combine operation, refreshes the model and selects the result in
 * the changes view.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.workitems.IWorkItemOperationFactory;
import com.ibm.team.filesystem.client.workitems.internal.operations.CombineChangeSetsOperation;
import com.ibm.team.filesystem.client.workitems.operations.CombineChangeSetsDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.operations.ICombineChangeSetsOperation;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.util.WarnCombineChangeSets;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.OutgoingChangeSetNode;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.ILightWeightWorkItemCreator;
import com.ibm.team.workitem.rcp.ui.LightweightWorkItemCreationContext;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Protected hooks let a subclass reuse this flow with its own messages, minimum count, squash mode
 * and dilemma handler.
 */
public class CombineChangeSetsAction extends AbstractActionDelegate {
    
    @Override
    public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {

        // getCombineChangeSetsInfo throws IllegalStateException for fewer than two nodes, for
        // mixed workspaces or components, or for a non-workspace connection, so none of those
        // cases reach the checks below.
        CombineChangeSetsInfo info = getCombineChangeSetsInfo(selection);
        // checkConflicts has already shown its warning when it returns false, so the action simply
        // ends.
        if (!checkConflicts(shell, info.componentSyncContext))
            return;
            
        // The change set list can be shorter than the node list, because nodes without a change
        // set are skipped, so the count is checked again here. With the default rule, one change
        // set left makes run throw.
        if (info.outgoingChangeSets == null || !isChangeSetCountCorrect(info.outgoingChangeSets.size()))
            throw new InvalidParameterException(getInvalidParameterCountMessage());
        
        ITeamRepository repo = info.componentSyncContext.localTeamRepository();
        // A null project means the lookup failed, was cancelled, or no project was chosen, and the
        // action stops without a message.
        final IProjectAreaHandle project = getProject(info.componentSyncContext, shell);
        if (project == null)
            return;
        
        final LightweightWorkItemCreationContext creationContext = new LightweightWorkItemCreationContext(project);
        // The creator is only adapted here. Its init needs a progress monitor and is called later
        // inside the background job.
        final ILightWeightWorkItemCreator creator = (ILightWeightWorkItemCreator)Adapters.getAdapter(creationContext, ILightWeightWorkItemCreator.class);
        
        
        // The wizard is built now with the squash mode and both lists, but it opens only after the
        // job below has set its comment and work item state.
        final CombineChangeSetsWizard wizard = new CombineChangeSetsWizard(repo, getTitleMessage(), project, info.outgoingChangeSets, info.outgoingNodes, creator, getSquashMode());

        // This first job prepares the wizard off the UI thread, because it may fetch items from
        // the repository.
        getOperationRunner().enqueue(getJobNameMessage(), new RepositoryOperation (info.componentSyncContext.localTeamRepository()) {
            @Override
            public void repositoryRun(IProgressMonitor monitor2, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // init receives a fresh context for the same project. If it fails, the wizard
                // still opens, but with work item creation turned off.
                IStatus creatorInitStatus = creator.init(new LightweightWorkItemCreationContext(project), monitor2);
                if (!creatorInitStatus.isOK()) {
                    wizard.disableWorkItemCreation();
                }   
                // The comment starts empty. Only in DUPLICATE mode is it prefilled with the first
                // change set's comment, which means fetching the complete item from the
                // repository.
                String commentInit = "";
                if (getSquashMode().equals(CombineChangeSetsOperation.SquashMode.DUPLICATE)) {
                    IChangeSet changeSet = (IChangeSet) repo.itemManager().fetchCompleteItem(info.outgoingChangeSets.get(0), 0, monitor2);
                    commentInit = changeSet.getComment();
                }
                wizard.setInitialComment(commentInit);
                // Opening the wizard builds SWT widgets, so this runnable is handed to the shell's
                // display rather than run on the job thread.
                Runnable r = new Runnable() {
               
                    public void run() {
                        WizardDialog dialog = new WizardDialog(shell, wizard);
                        // A GC is created only to read font metrics, so the page is 30 character
                        // rows high; a width of -1 leaves the width at its default. The GC is
                        // disposed right away because it holds a native resource.
                        GC gc = new GC(Display.getDefault());
                        dialog.setPageSize(-1, WizardDialog.convertHeightInCharsToPixels(gc.getFontMetrics(), 30));
                        gc.dispose();
                        // Cancelling the dialog ends the action; only OK goes on to the combine
                        // job.
                        if (dialog.open() == Window.OK) {
                            
                            // The selected work item and a new dilemma handler are captured here
                            // on the UI thread. The other wizard choices are read inside the job
                            // below.
                            final IWorkItemHandle workItemForNewChangeSet = wizard.getSelectedWorkItem();
                            final CombineChangeSetsDilemmaHandler dilemmaHandler = getDilemmaHandler(shell);

                            // The second job goes to the user operation runner, and no repository
                            // is passed to it, unlike the first job.
                            CombineChangeSetsAction.this.getContext().getUserOperationRunner().enqueue(getJobNameMessage(), new RepositoryOperation() {
                                public void repositoryRun(IProgressMonitor prog, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                                    // The monitor has 102 ticks. 100 go to op.run, and the
                                    // SubMonitor itself is passed to the model refresh that
                                    // follows.
                                    SubMonitor monitor = SubMonitor.convert(prog, 100+2);
                                    
                                    ICombineChangeSetsOperation op = IWorkItemOperationFactory.instance.getCombineChangeSetsOperation(dilemmaHandler);
                                    // The workspace, component and change sets come from the info
                                    // gathered at the start. The flags and comment come from the
                                    // wizard, and the squash mode comes from the overridable hook.
                                    op.combineInWorkspace(info.ws, 
                                            info.comp, 
                                            info.outgoingChangeSets, 
                                            workItemForNewChangeSet,
                                            wizard.isRemoveOldChangeSetsFromWorkItem(),
                                            wizard.isDiscardChangeSets(),
                                            wizard.getChangeSetComment(),
                                            getSquashMode()
                                    );
                                    
                                    // A multi-way conflict and a gap each get their own warning
                                    // dialog. Any other repository exception is reported through
                                    // the collector under the cannot-combine summary. Every
                                    // failure returns before the refresh, so the views are left as
                                    // they were.
                                    try {
                                        op.run(monitor.newChild(100));
                                    } catch (NWayConflictUnsupportedException e) {
                                        DialogUtil.openWarning(shell, getCannotSquashMessage(), getNWayConflictsMessage());
                                        return;
                                    } catch (GapException e) {
                                        DialogUtil.openWarning(shell, getCannotSquashMessage(), getGapMessage());
                                        return;
                                    } catch (TeamRepositoryException e) {
                                        problems.setProblemSummary(getCannotSquashMessage(), e.getLocalizedMessage());
                                        problems.reportException(e);
                                        return;
                                    }
                                    
                                    // The whole component model is refreshed through the first
                                    // node's activity source, so the changes view can show the
                                    // combined change set. If the shell is gone after that, there
                                    // is no display to select it on.
                                    info.outgoingNodes.get(0).getActivitySource().getModel().refresh(false, monitor);
                                    if (shell.isDisposed()) 
                                        return;
                                    
                                    // The combined change set is read only after run returned
                                    // without an exception.
                                    final IChangeSetHandle cs = op.getCombinedChangeSet();
                                    // asyncExec goes back to the UI thread to open the local
                                    // workspace changes view and select the new change set. A view
                                    // of another class gets no selection, and a PartInitException
                                    // is only logged.
                                    shell.getDisplay().asyncExec(new Runnable() {
                                        public void run() {
                                            try {
                                                IViewPart view = page.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView");
                                                if (view instanceof LocalWorkspaceChangesView) {
                                                    ((LocalWorkspaceChangesView)view).getActiveChangesViewPage().setSelection(new StructuredSelection(cs));
                                                }
                                            } catch (PartInitException e) {
                                                StatusUtil.log(this, e);
                                            }
                                        }
                                    });
                                    
                                }
                                
                            });
                        }                            
                    }   
                };
                SWTUtil.runOnce(shell.getDisplay(), r);
            }

            
        });
        
        
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // The enabled state is recomputed on every selection change, and the selection is cast to
        // a structured selection.
        action.setEnabled(shouldEnable((IStructuredSelection) selection));
    }

    /**
     * There are two accepted shapes. A single element must be an outgoing activity source with at
     * least two activities. Several elements must all be OutgoingChangeSetNode instances on one
     * component of one workspace. Both shapes need a logged-in repository and a workspace that is
     * not a stream. For example, one selected OutgoingChangeSetNode returns false, and two nodes
     * from component X pass until a third from component Y returns false.
     */
    protected boolean shouldEnable(IStructuredSelection selection) {
        if (selection.isEmpty()) return false;
        if (selection.size() == 1) {
            Object obj = selection.getFirstElement();
            if (obj instanceof IOutgoingActivitySource) {
                IOutgoingActivitySource remoteActivitySource = (IOutgoingActivitySource)obj;
                if (!remoteActivitySource.getTeamRepository().loggedIn()) return false;
                IWorkspace workspace = remoteActivitySource.getWorkspace();
                if (workspace == null || workspace.isStream()) return false;
                if (remoteActivitySource.getActivities().size() >= 2) 
                    return true;
            }
            return false;
        }
        
        // The first element sets the reference component and workspace. Each later element is
        // compared with them by item id. No count check is needed here, because this branch has at
        // least two elements.
        IComponentHandle lastComp = null;
        IWorkspace lastWorkspace = null;
        
        for (Object obj : selection.toList()) {
            if (! (obj instanceof OutgoingChangeSetNode)) 
                return false;
            OutgoingChangeSetNode changeSetNode = (OutgoingChangeSetNode)obj;
            IOutgoingActivitySource remoteActivitySource = (IOutgoingActivitySource)changeSetNode.getActivitySource();
            if (!remoteActivitySource.getTeamRepository().loggedIn()) return false;
            IWorkspace workspace = remoteActivitySource.getWorkspace();
            if (workspace == null || workspace.isStream()) return false;
            IComponentSyncContext context = remoteActivitySource.getModel();
            if (lastComp == null) 
                lastComp = context.getComponent();
            else {
                if (! lastComp.sameItemId(context.getComponent()))
                    return false;
            }
            if (lastWorkspace == null)
                lastWorkspace = workspace;
            else {
                if (!lastWorkspace.sameItemId(workspace))
                    return false;
            }
        }
        
        return true;
    }
    
    /*
     * A project is required for the new work item.  First we try the owner of
     * the workspace to determine this.  If that is not possible, then we will
     * pop up a dialog prompting the user to choose a project.
     */
    private IProjectAreaHandle getProject(IComponentSyncContext componentSyncContext, final Shell shell) {
        // The workspace and repository come from the remote outgoing team place, whose owner
        // decides the project area.
        final IWorkspace target = componentSyncContext.getRemoteOutgoingTeamPlace().getResolvedWorkspace();
        final ITeamRepository repo = componentSyncContext.getRemoteOutgoingTeamPlace().teamRepository();
        
        // The one-element array lets the anonymous runnable hand its result back to this method.
        final IProjectAreaHandle[] projectAreaHandle = new IProjectAreaHandle[1];
        ProgressMonitorDialog projectAreaLookup = new ProgressMonitorDialog(shell);
        try {
            // The first argument false keeps the runnable on the UI thread, where getProjectArea
            // may open the project selection dialog. The second argument true makes the lookup
            // cancellable.
            projectAreaLookup.run(false, true, new IRunnableWithProgress() {
                
                public void run(IProgressMonitor monitor2) throws InvocationTargetException, InterruptedException {
                    try {
                        projectAreaHandle[0] = getProjectArea(repo, target, monitor2, shell);
                    } catch (TeamRepositoryException e) {
                        // The repository exception is wrapped to fit IRunnableWithProgress. The
                        // empty catches below swallow both it and cancellation, which leaves the
                        // result null.
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (InvocationTargetException e) {
        } catch (InterruptedException e) {
        }
        return projectAreaHandle[0];
    }
    
    private IProjectAreaHandle getProjectArea(ITeamRepository repo, IWorkspace targetWorkspace, IProgressMonitor monitor, Shell shell)
    throws TeamRepositoryException {
    // Owners are checked in order. A project area is used directly; a team area is fetched in full
    // to read its project area. Any other owner leads to a prompt asking the user to pick a
    // project.
    IAuditableHandle ownerHandle = targetWorkspace.getOwner();
    if (ownerHandle instanceof IProjectAreaHandle)
        return (IProjectAreaHandle)ownerHandle;
    if (ownerHandle instanceof ITeamAreaHandle) {
        ITeamArea teamArea = (ITeamArea)repo.itemManager().fetchCompleteItem(ownerHandle, 0, monitor);
        return teamArea.getProjectArea();
    }
    return WorkItemUI.selectProjectArea(shell);
}
    
    
    /**
     * Holds the checked results of getCombineChangeSetsInfo. The fields are final, but the lists
     * are the same list objects the builder filled.
     */
    protected class CombineChangeSetsInfo {
        public final IWorkspaceConnection ws;
        public final IComponentHandle comp;
        public final IComponentSyncContext componentSyncContext;
        public final List<OutgoingChangeSetNode> outgoingNodes;
        /**
         * This list keeps the order of outgoingNodes but skips nodes without a change set, so the
         * two lists line up index by index only when nothing was skipped.
         */
        public final List<IChangeSetHandle> outgoingChangeSets;
        
        public CombineChangeSetsInfo(IWorkspaceConnection ws, IComponentHandle comp, IComponentSyncContext componentSyncContext, List<OutgoingChangeSetNode> outgoingNodes, List<IChangeSetHandle> outgoingChangeSets) {
            super();
            this.ws = ws;
            this.comp = comp;
            this.componentSyncContext = componentSyncContext;
            this.outgoingNodes = outgoingNodes;
            this.outgoingChangeSets = outgoingChangeSets;
        }
    }

    private boolean checkConflicts(Shell shell, IComponentSyncContext componentSyncContext) {
        // Any conflict item in the component's outgoing activity source blocks the combine,
        // whatever change sets were selected.
        if (componentSyncContext.getOutgoingActivitySource().getConflictItems().size() > 0) {
            DialogUtil.openWarning(shell, getCannotSquashMessage(), getConflictsMessage());
            return false;
        }
        return true;

    }
    
    protected CombineChangeSetsInfo getCombineChangeSetsInfo(IStructuredSelection selection) {
        IWorkspaceConnection ws = null;
        IComponentHandle comp = null;
        final List<IChangeSetHandle> outgoingChangeSets = new ArrayList<IChangeSetHandle>();
        List<OutgoingChangeSetNode> outgoingNodes;
        
        // A single element is adapted to an outgoing activity source, and all of its activities
        // become the nodes. Otherwise each selected element is adapted to a node.
        if (selection.toList().size() == 1) {
            IOutgoingActivitySource outgoingFolder = (IOutgoingActivitySource)AdapterUtil.adaptList(selection.toList(), IOutgoingActivitySource.class).iterator().next();
            outgoingNodes = AdapterUtil.adaptList(outgoingFolder.getActivities(), OutgoingChangeSetNode.class);
        } else {
            outgoingNodes = AdapterUtil.adaptList(selection.toList(), OutgoingChangeSetNode.class);
        }
        
        // For example, a folder holding only one activity gives one node and throws here.
        if (outgoingNodes.size() < 2)
            throw new IllegalStateException("There must be at least 2 outgoing change sets");

        // The sync context is taken from the first node. The loop below checks that every node
        // shares its workspace and component.
        IComponentSyncContext componentSyncContext = outgoingNodes.iterator().next().getActivitySource().getModel();
        if (componentSyncContext == null)
            throw new IllegalStateException("componentSyncContext must not be null");
        
        for (OutgoingChangeSetNode node : outgoingNodes) {
            IConnection conn = node.teamPlace;
            
            // Each node's team place must be a workspace connection; anything else throws at once.
            if (!(conn instanceof IWorkspaceConnection)) {
                throw new IllegalStateException("Only workspaces are allowed");
            }
            
            IWorkspaceConnection candidateConn = (IWorkspaceConnection)conn;
            if (ws == null)
                ws = candidateConn;
            else {
                // Workspaces are compared by the item id of their context handles.
                if (!ws.getContextHandle().sameItemId(candidateConn.getContextHandle()))
                    throw new IllegalStateException("All changes must be in the same workspace");
            }
            
            IComponentHandle myComp = node.changeSet.getComponent();
            if (comp == null)
                comp = myComp;
            else {
                if (!comp.sameItemId(myComp))
                    throw new IllegalStateException("All change sets must be on the same component");
            }
            
            // Nodes with no change set are left out, which is why run checks the count again.
            if (node.getChangeSet() != null) {
                outgoingChangeSets.add(node.getChangeSet());
            }
        }
        CombineChangeSetsInfo retval = new CombineChangeSetsInfo(ws, comp, componentSyncContext, outgoingNodes, outgoingChangeSets);
        return retval;
    }
    
    /**
     * Each message getter is protected so a subclass can reuse the same flow with different
     * wording.
     */
    protected String getCannotSquashMessage() {
        return Messages.CombineChangeSetsAction_CannotCombine;
    }
    
    protected String getConflictsMessage() {
        return Messages.CombineChangeSetsAction_Conflicts;
    }    
    
    protected String getTitleMessage() {
        return Messages.CombineChangeSetsAction_Title;
    }
    
    protected String getJobNameMessage() {
        return Messages.CombineChangeSetsAction_JobName;
    }
    
    protected String getNWayConflictsMessage() {
        return Messages.CombineChangeSetsAction_NWayConclict;
    }
    
    protected String getGapMessage() {
        return Messages.CombineChangeSetsAction_Gap;
    }

    protected String getInvalidParameterCountMessage() {
        return Messages.WarnCombineChangeSets_InvalidParameterCount;
    }
    
    /**
     * For example, 2 or more returns true, while 1 returns false and makes run throw
     * InvalidParameterException.
     */
    protected boolean isChangeSetCountCorrect(int numberOfChangeSets) {
        if (numberOfChangeSets >= 2) return true;
        return false;
    }
    
    /**
     * COMBINE is the default mode. A subclass returning DUPLICATE also gets the first change set's
     * comment prefilled in run.
     */
    protected CombineChangeSetsOperation.SquashMode getSquashMode() {
        return CombineChangeSetsOperation.SquashMode.COMBINE;
    }

    protected CombineChangeSetsDilemmaHandler getDilemmaHandler(Shell shell) {
        // A new handler is made for each combine, tied to the given shell and the job name, and
        // passed to the operation factory.
        return new WarnCombineChangeSets(shell, this.getJobNameMessage());
    }    
}
