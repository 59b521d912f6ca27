/*
 * Opens a checkout wizard for a selected workspace entry or a set of folders, then loads what the
 * user picks. run branches on the first selected element. A ContributorPlaceWrapper goes straight
 * to the wizard. Folders are first checked on a queued repository operation, which resolves one
 * shared workspace connection and gathers siloed item ids. Both paths meet in the private
 * checkout, which shows the wizard and, on OK, activates the workspace, asks for the pending
 * changes view and queues the load. load brackets the load run with loading and loadingDone calls
 * on the component sync manager.
 */
package com.ibm.team.filesystem.ui.teamplace.actions;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IComponentSyncManager;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.operations.FileSystemUIOperation;
import com.ibm.team.filesystem.ui.teamplace.views.LoadOperationInput;
import com.ibm.team.filesystem.ui.teamplace.wizards.CheckoutSelectedWizard;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CheckoutSelectedAction extends AbstractActionDelegate {

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first element picks the branch. In the folder branch every element is still
        // checked inside the operation, so a mixed selection is caught there.
        Object element = selection.getFirstElement();
        if (element instanceof ContributorPlaceWrapper) {
            final ContributorPlaceWrapper wrapper = (ContributorPlaceWrapper) element;
            final IOperationRunner operationRunner = getOperationRunner();
            checkout(shell, wrapper, operationRunner);
        } else if (element instanceof FolderItemWrapper) {
            final Object[] objects = selection.toArray();

            getOperationRunner().enqueue(Messages.CheckoutSelectedAction_0, new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                    // One unit of work per selected object. Each folder uses its unit through
                    // newChild(1) while fetching its workspace connection.
                    SubMonitor sub = SubMonitor.convert(monitor, Messages.CheckoutSelectedAction_0, objects.length);
                    Set<SiloedItemId<IVersionable>> initialSelection = new HashSet<SiloedItemId<IVersionable>>();
                    // connection and workspace hold the first folder's workspace, and every later
                    // folder must match it by item id. For example, two folders from workspace A
                    // pass, but a third from workspace B reports CheckoutSelectedAction_1 and ends
                    // the operation without opening the wizard.
                    IWorkspaceConnection connection = null;
                    IWorkspace workspace = null;
                    for (Object item : objects) {
                        if (item instanceof FolderItemWrapper) {
                            FolderItemWrapper folder = (FolderItemWrapper) item;
                            ItemNamespace namespace = folder.getWorkspace();
                            ItemId<IComponent> component = null;
                            if (namespace instanceof WorkspaceNamespace) {
                                WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) namespace;
                                component = workspaceNamespace.getComponentId();
                                IWorkspaceConnection currConnection = workspaceNamespace.getWorkspaceConnection(sub.newChild(1));
                                // Folders shown from a stream cannot be checked out. The return
                                // abandons the whole selection, not just this folder.
                                if (currConnection.isStream()) {
                                    problems.reportProblem(new FileSystemStatus(Messages.CheckoutSelectedAction_2));
                                    return;
                                } else {
                                    IWorkspace currWorkspace = currConnection.getResolvedWorkspace();
                                    if (connection == null) {
                                        connection = currConnection;
                                        workspace = currWorkspace;
                                    } else if (!currWorkspace.sameItemId(workspace)) {
                                        problems.reportProblem(new FileSystemStatus(Messages.CheckoutSelectedAction_1));
                                        return;
                                    }
                                }
                            } else {
                                // A folder whose namespace is not a WorkspaceNamespace has no
                                // component id or connection to use, so the operation stops here.
                                problems.reportProblem(new FileSystemStatus(Messages.CheckoutSelectedAction_3));
                                return;
                            }
                            // The component id pairs each folder with its component, so the wizard
                            // knows which component the folder belongs to.
                            initialSelection.add(SiloedItemId.<IVersionable>create(folder.getItem(), component));
                        } else {
                            problems.reportProblem(new FileSystemStatus(NLS.bind(Messages.CheckoutSelectedAction_4, item.toString())));
                            return;
                        }
                    }

                    // This builds one handle per collected id. Two folders from the same component
                    // therefore add that component's handle twice.
                    List<IComponentHandle> components = new ArrayList<IComponentHandle>();
                    for (SiloedItemId folder : initialSelection) {
                        IComponentHandle handle = folder.getComponentHandle();
                        components.add(handle);
                    }

                    // connection is non-null here because the first element is a
                    // FolderItemWrapper. The loop therefore set connection at least once before
                    // reaching this point.
                    checkout(shell.getDisplay(), shell, connection, components, initialSelection, getOperationRunner());
                }
            });
        } else {
            // The selection held neither a workspace entry nor a folder, so only a message is
            // shown and nothing is queued.
            JFaceUtils.showMessage(Messages.CheckoutSelectedAction_5, Messages.CheckoutSelectedAction_6, 4);
        }
    }

    // Wraps the whole workspace entry in a LoadOperationInput and hands its connection's workspace
    // to the shared private checkout.
    public static void checkout(Shell shell, final ContributorPlaceWrapper wrapper, final IOperationRunner operationRunner) {
        final LoadOperationInput loadOp = new LoadOperationInput(wrapper);

        checkout(shell.getDisplay(), shell, wrapper.getWorkspace(), loadOp, operationRunner);
    }

    public static void checkout(final Display display, final Shell shell, final IWorkspaceConnection workspace, final List<? extends IComponentHandle> components,
            final Set<SiloedItemId<IVersionable>> initialSelection,
            final IOperationRunner operationRunner)
            throws TeamRepositoryException {

        final LoadOperationInput loadOp = new LoadOperationInput(workspace, components, initialSelection);

        // With no components the wizard is skipped, and the workspace is only activated with the
        // pending view requested. The folder path always passes at least one handle, so only other
        // callers reach this case.
        if (components.isEmpty()) {
            requestShowPendingView(workspace.getResolvedWorkspace());
        } else {
            checkout(display, shell, workspace.getResolvedWorkspace(), loadOp, operationRunner);
        }
    }

    private static void checkout(final Display display, final Shell shell, final IWorkspace workspace, final LoadOperationInput loadOp, final IOperationRunner operationRunner) {
        // The wizard is built inside the runnable given to greedyExec with the display. This
        // method is reached from the queued repository operation as well as directly from run.
        SWTUtil.greedyExec(display, shell, new Runnable() {
            @Override
            public void run() {
                CheckoutSelectedWizard loadWizard = new CheckoutSelectedWizard(loadOp);
                WizardDialog dialog = new WizardDialog(shell, loadWizard);
                // The wizard is registered as a page changing listener so it is told of page
                // transitions in its own dialog.
                dialog.addPageChangingListener(loadWizard);
                dialog.open();

                // Cancel or close leaves everything as it was. Only OK activates the workspace and
                // queues the load, in that order.
                if (dialog.getReturnCode() == IDialogConstants.OK_ID) {
                    requestShowPendingView(workspace);
                    CheckoutSelectedAction.load(loadOp, operationRunner);
                }
            }
        });
    }

    public static void requestShowPendingView(final IWorkspace workspace) {
        // The workspace is made active before the view request, so both happen together for every
        // caller of this method.
        IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        manager.activate(workspace);
        LocalWorkspaceChangesView.requestShowPendingView();
    }

    public static void load(final LoadOperationInput loadOp, IOperationRunner operationRunner) {

        // Nothing is queued when the input has no load requests and no configurations to track.
        // For example, 0 + 0 skips the operation, while 0 + 1 still runs it.
        if (loadOp.getLoadRequests().size() + loadOp.getConfigurationsToTrack().size() > 0) {
            operationRunner.enqueue(Messages.CheckoutSelectedWizard_8, new FileSystemUIOperation() {
                @Override
                public void filesystemRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemClientException {

                    IComponentSyncManager syncMgr = FileSystemResourcesPlugin.getComponentSyncModel().getComponentSyncManager();

                    IWorkspaceConnection workspaceConnection = loadOp.getWorkspaceConnection();

                    // loading is paired with loadingDone in the finally block. A failing
                    // trimAnswers or load run therefore still ends the loading state for this
                    // connection.
                    syncMgr.loading(workspaceConnection);
                    try {
                        loadOp.trimAnswers();
                        loadOp.getLoadOperation().run(monitor);
                    } finally {
                        syncMgr.loadingDone(workspaceConnection);
                    }
                }
            });
        }
    }
}
