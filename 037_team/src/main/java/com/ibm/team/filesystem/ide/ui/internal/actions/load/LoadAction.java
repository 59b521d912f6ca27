/*
 * Opens a load wizard for either one contributor place or a set of folders from a single
 * repository workspace, and starts the load if the user accepts. selectionChanged sets enablement
 * through isEnablededFor, which allows a contributor place only when it is selected alone and
 * rejects folders that nest inside each other within one component. run enqueues a
 * RepositoryOperation that resolves connections and components in the background and builds a
 * LoadWizardInput. It then hands that input to the private checkout, which shows the wizard
 * through SWTUtil.greedyExec on the given display. On OK, checkout activates the workspace, shows
 * the pending changes view and starts the load through the operation runner. The public static
 * checkout overloads and requestShowPendingView let other callers reuse the same wizard path.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.load;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadWizard;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadWizardInput;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.NamedSiloedItem;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LoadAction extends AbstractActionDelegate {
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        action.setEnabled(isEnablededFor(selection));
    }
    /**
     * Returns true for a lone contributor place, or for any structured selection whose
     * FolderItemWrapper entries don't nest within the same component. Items of other types are
     * skipped and don't block enablement, and an empty structured selection also yields true.
     * Example: /src and /src/main from component C disable the action, while /src in C and
     * /src/main in D leave it enabled, because paths are only compared within one component's
     * bucket.
     */
    private boolean isEnablededFor(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // Holds the folder paths already accepted, keyed by component UUID; folders outside a
            // WorkspaceNamespace all share the null key, so they are compared with each other.
            Map<UUID, Set<String>> selectedPaths = new HashMap<UUID, Set<String>>();
            for (Object selected : ss.toArray()) {
                if (selected != null && Adapters.hasAdapter(selected, ContributorPlaceWrapper.class)) {
                    // ss.size() counts every selected item, so a contributor place combined with
                    // anything else, even a second contributor place, disables the action.
                    if (ss.size() == 1) {
                        // its a contributor place, the action is good.
                        // too bad we can't actually run it on a list of selections.
                        return true;
                    } else {
                        // if the selection is a contributor place, then it is the only selection we're interested in
                        return false;
                    }
                } else if (selected instanceof FolderItemWrapper) {
                    FolderItemWrapper folder = (FolderItemWrapper) selected;
                    UUID componentId = getComponentId(folder);
                    Set<String> componentPaths = selectedPaths.get(componentId);
                    if (componentPaths == null) {
                        componentPaths = new HashSet<String>();
                        selectedPaths.put(componentId, componentPaths);
                    }
                    // A new path is checked against the bucket before it is added, so each folder
                    // is compared with every earlier folder of its component.
                    if (overlaps(folder.getFQName(), componentPaths)) {
                        return false;
                    } else {
                        componentPaths.add(folder.getFQName());
                    }
                }
            }
            // Selection is enabled
        } else {
            // no structured selection, disable the action
            return false;
        }
        
        return true;
    }
    /**
     * Gives the component UUID only for folders viewed through a WorkspaceNamespace; any other
     * namespace returns null, which puts such folders into one shared bucket in isEnablededFor.
     */
    private UUID getComponentId(FolderItemWrapper folder) {
        ItemNamespace workspace = folder.getWorkspace();
        if (workspace instanceof WorkspaceNamespace) {
            WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) workspace;
            return workspaceNamespace.getComponentId().getItemUUID();
        }
        return null;
    }
    /**
     * Tests both directions because the selection order is arbitrary: either the new path contains
     * an accepted one, or an accepted one contains it.
     */
    private boolean overlaps(final String testPath, final Set<String> componentPaths) {
        for (String path : componentPaths) {
            if (PathUtils.isParentFolder(testPath, path) || PathUtils.isParentFolder(path, testPath)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        final Object element = selection.getFirstElement();
        if (element != null && Adapters.hasAdapter(element, ContributorPlaceWrapper.class)) {
            final ContributorPlaceWrapper contributorPlace = (ContributorPlaceWrapper) Adapters.getAdapter(element, ContributorPlaceWrapper.class);
            // Captured in a final local so the anonymous operation can pass the same runner on to
            // the wizard's load.
            final IOperationRunner operationRunner = getOperationRunner();
            getOperationRunner().enqueue(Messages.CheckoutSelectedAction_0, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    checkout(shell, contributorPlace, operationRunner, monitor);
                }
            });
        } else if (element instanceof FolderItemWrapper) {
            // Captured as a final array because the anonymous operation runs later and reads it.
            final Object[] objects = selection.toArray();
            getOperationRunner().enqueue(Messages.CheckoutSelectedAction_0, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    // Progress is split into 80 units for resolving the selected items and 20 for
                    // building LoadWizardInput.
                    SubMonitor sub = SubMonitor.convert(monitor, Messages.CheckoutSelectedAction_0, 100);
                    Set<NamedSiloedItem> initialSelection = new HashSet<NamedSiloedItem>();
                    IWorkspaceConnection connection = null;
                    IWorkspace workspace = null;
                    SubMonitor subProgress = sub.newChild(80);
                    // Each item gets one of the 80 units and subdivides it into 100: 50 for
                    // opening the workspace connection and 50 for fetching the component.
                    subProgress.setWorkRemaining(objects.length);
                    for (Object item : objects) {
                        final SubMonitor iterProgress = subProgress.newChild(1);
                        iterProgress.setWorkRemaining(100);
                        if (item instanceof FolderItemWrapper) {
                            FolderItemWrapper folder = (FolderItemWrapper) item;
                            ItemNamespace namespace = folder.getWorkspace();
                            ItemId<IComponent> componentId = null;
                            IComponent component = null;
                            if (namespace instanceof WorkspaceNamespace) {
                                WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) namespace;
                                componentId = workspaceNamespace.getComponentId();
                                IWorkspaceConnection currConnection = workspaceNamespace.getWorkspaceConnection(iterProgress.newChild(50));
                                // Streams can't be loaded here; the first stream-backed folder
                                // ends the whole operation with an error, and no wizard opens.
                                if (currConnection.isStream()) {
                                    problems.reportProblem(FileSystemStatusUtil.getStatusFor(
                                            IStatus.ERROR, Messages.CheckoutSelectedAction_2));
                                    return;
                                } else {
                                    IWorkspace currWorkspace = currConnection.getResolvedWorkspace();
                                    component = (IComponent) RepoFetcher.fetchCurrent(workspaceNamespace.getRepository(), 
                                            componentId, iterProgress.newChild(50));
                                    // The first workspace folder fixes connection and workspace,
                                    // and every later folder must have the same workspace item id.
                                    if (connection == null) {
                                        connection = currConnection;
                                        workspace = currWorkspace;
                                    } else if (!currWorkspace.sameItemId(workspace)) {
                                        // all selected folders must belong to the same workspace
                                        problems.reportProblem(FileSystemStatusUtil.getStatusFor(
                                                IStatus.ERROR, Messages.CheckoutSelectedAction_1));
                                        return;
                                    }
                                }
                            } else if (namespace instanceof BaselineNamespace) {
                                problems.reportProblem(
                                        FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LoadAction_0));
                                return;
                            } else {
                                problems.reportProblem(
                                        FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.CheckoutSelectedAction_3));
                                return;
                            }
                            // Only the WorkspaceNamespace branch reaches this point, so component
                            // holds the fetched current state.
                            if (component != null) {
                                initialSelection.add(new NamedSiloedItem(component, folder));
                            }
                        } else {
                            // A non-folder item ends the operation with an error naming the item,
                            // even when the first element was a folder.
                            problems.reportProblem(
                                    FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(Messages.CheckoutSelectedAction_4, item.toString())));
                            return;
                        }
                        iterProgress.done();
                    }
                    subProgress.done();
                    // One handle is added per NamedSiloedItem, so the list can hold the same
                    // component more than once when several of its folders are selected.
                    List<IComponentHandle> components = new ArrayList<IComponentHandle>();
                    for (SiloedItemId folder : initialSelection) {
                        IComponentHandle handle = folder.getComponentHandle();
                        components.add(handle);
                    }
                    // connection is non-null here: the first element is a folder, and every loop
                    // path that doesn't set connection returns early.
                    LoadWizardInput loadOp = new LoadWizardInput(connection, components, initialSelection, sub.newChild(20));
                    // keep load type 7, otherwise load the selected folders (type 3)
                    if (loadOp.getLoadType() != 7) {
                        loadOp.setLoadType(3);
                    }
                    // Called after the load type is settled, using one extra unit of the parent
                    // monitor.
                    loadOp.refreshSelectedFolders(sub.newChild(1));
                    // The resolved workspace is passed so the private checkout can activate it
                    // once the wizard is accepted.
                    checkout(shell.getDisplay(), shell, connection.getResolvedWorkspace(), loadOp, LoadAction.this.getOperationRunner());
                }
            });
        } else {
            JFaceUtils.showMessage(Messages.CheckoutSelectedAction_5, Messages.CheckoutSelectedAction_6, IStatus.ERROR);
        }
    }
    
    /**
     * Splits progress evenly between getting the contributor place's connection and building a
     * LoadWizardInput that has no preset components and no initial selection.
     */
    public static void checkout(final Shell shell, ContributorPlaceWrapper contributorPlace, final IOperationRunner operationRunner, IProgressMonitor monitor) throws TeamRepositoryException {
        final SubMonitor progress = SubMonitor.convert(monitor, 100);
        IConnection connection = contributorPlace.getConnection(progress.newChild(50));
        LoadWizardInput loadOp = new LoadWizardInput(connection, null, null, progress.newChild(50));
        checkout(shell.getDisplay(), shell, contributorPlace.getWorkspace(), loadOp, operationRunner);
    }
    
    /**
     * With an empty component list no wizard opens; the workspace is only activated and the
     * pending view requested. Otherwise a wizard is built over the given components, with no
     * initial folder selection. components must not be null.
     */
    public static void checkout(final Display display, final Shell shell, final IWorkspaceConnection workspace, final List<? extends IComponentHandle> components, final IOperationRunner operationRunner, IProgressMonitor monitor) throws TeamRepositoryException {
        if (components.isEmpty()) {
            requestShowPendingView(workspace.getResolvedWorkspace());
        } else {
            LoadWizardInput loadOp = new LoadWizardInput(workspace, components, null, monitor);
            checkout(display, shell, workspace.getResolvedWorkspace(), loadOp, operationRunner);
        }
    }
    
    /**
     * Shared ending of every checkout path. initialize runs before the wizard is constructed. The
     * wizard is registered as a page-changing listener of its own dialog. The load starts only
     * when the dialog returns Window.OK, and the pending view is requested before doLoad.
     * Cancelling does nothing further.
     */
    private static void checkout(final Display display, final Shell shell,
            final IWorkspace workspace, final LoadWizardInput loadOp,
            final IOperationRunner operationRunner) {
        SWTUtil.greedyExec(display, shell, new Runnable() {
            public void run() {
                loadOp.initialize();
                final LoadWizard loadWizard = new LoadWizard(loadOp);
                WizardDialog dialog = new WizardDialog(shell, loadWizard);
                dialog.addPageChangingListener(loadWizard);
                dialog.open();
                if (dialog.getReturnCode() == Window.OK) {
                    requestShowPendingView(workspace);
                    loadOp.doLoad(operationRunner);
                }
            }
        });
    }
    
    /**
     * Makes the workspace active in the plug-in's active workspace manager before asking the local
     * changes view to show pending changes.
     */
    public static void requestShowPendingView(IWorkspace workspace) {
        IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        manager.activate(workspace);
        LocalWorkspaceChangesView.requestShowPendingView();
    }
}
