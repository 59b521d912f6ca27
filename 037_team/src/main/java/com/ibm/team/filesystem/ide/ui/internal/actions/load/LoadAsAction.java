/*
 * Runs "load as" for exactly one selected item: a folder, file or symbolic link, a component under
 * a contributor place, or a local component sync context. selectionChanged enables the action only
 * for single selections whose sync contexts are all local and don't target a stream. run enqueues
 * a RepositoryOperation that turns the element into a LoadAsWizardInput through the matching
 * createLoadInput overload, then calls its load with the shell and operation runner. When
 * resolution fails, the problem goes to the IStatusCollector and loadOp stays null, so nothing is
 * loaded.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.load;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.LoadAsWizardInput;
import com.ibm.team.filesystem.ide.ui.internal.wizards.load.NamedSiloedItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LoadAsAction extends AbstractActionDelegate {
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        boolean actionEnabled = true;
        // The selection is expected to be an IStructuredSelection, as the cast is unchecked.
        List<?> elements = ((IStructuredSelection) selection).toList();
        if (elements.size() == 1) {
            // If the element yields no sync contexts the loop doesn't run, and the action stays
            // enabled.
            Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(elements);
            for (IComponentSyncContext context : contexts) {
                // only local contexts whose outgoing team place is not a stream can be loaded
                if (context.getOutgoingTeamPlace().isStream() || !ComponentSyncUtil.allLocal(contexts)) {
                    actionEnabled = false;
                }
            }
        } else {
            actionEnabled = false;
        }
        action.setEnabled(actionEnabled);
    }
    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first element is used; selectionChanged already limits enablement to
        // one-element selections.
        final Object element = selection.getFirstElement();
        getOperationRunner().enqueue(Messages.CheckoutSelectedAction_0, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                LoadAsWizardInput loadOp = null;
                // Folder, file and link wrappers all resolve to the AbstractFileSystemItemWrapper
                // overload; component wrappers use the overload that reads the component's root
                // folder.
                if (element instanceof FolderItemWrapper) {
                    FolderItemWrapper folder = (FolderItemWrapper) element;
                    loadOp = createLoadInput(folder, problems, monitor);
                } else if (element instanceof ContributorPlaceComponentWrapper) {
                    ContributorPlaceComponentWrapper componentWrapper = (ContributorPlaceComponentWrapper) element;
                    loadOp = createLoadInput(componentWrapper, problems, monitor);
                } else if (element instanceof FileItemWrapper) {
                    FileItemWrapper file = (FileItemWrapper) element;
                    loadOp = createLoadInput(file, problems, monitor);
                } else if (element instanceof SymbolicLinkItemWrapper) {
                    SymbolicLinkItemWrapper link = (SymbolicLinkItemWrapper) element;
                    loadOp = createLoadInput(link, problems, monitor);
                } else if (element instanceof IComponentSyncContext) {
                    IComponentSyncContext context = (IComponentSyncContext) element;
                    // Non-local contexts, and local ones whose wrapper isn't a
                    // ContributorPlaceComponentWrapper, leave loadOp null without reporting a
                    // problem.
                    if (context.isLocal()) {
                        WorkspaceComponentWrapper wrapper = WorkspaceComponentWrapper.newWrapper(context.getWorkspaceSyncContext().getLocal(), context.getComponent());
                        if (wrapper instanceof ContributorPlaceComponentWrapper) {
                            ContributorPlaceComponentWrapper componentWrapper = (ContributorPlaceComponentWrapper) wrapper;
                            loadOp = createLoadInput(componentWrapper, problems, monitor);
                        }
                    }
                }
                if (loadOp != null) {
                    loadOp.load(shell, LoadAsAction.this.getOperationRunner());
                }
            }
        });
    }
    /**
     * Builds the input for a whole component: half of the progress goes to opening the workspace
     * connection, and half to fetching the complete root folder from that workspace's
     * configuration of the component. The root is wrapped as a FolderItemWrapper with an empty
     * name, so the initial selection stands for the component root.
     */
    LoadAsWizardInput createLoadInput(ContributorPlaceComponentWrapper componentWrapper, IStatusCollector problems, IProgressMonitor monitor) throws TeamRepositoryException {
        IComponent component = componentWrapper.getComponent();
        SubMonitor sub = SubMonitor.convert(monitor, NLS.bind(Messages.LoadAsAction_LoadComponentTaskName, component.getName()), 100);
        WorkspaceNamespace namespace = componentWrapper.getNamespace();
        IWorkspaceConnection connection = namespace.getWorkspaceConnection(sub.newChild(50));
        // A singleton request list, so element 0 is the fetched root folder.
        List completeItems = connection.configuration(component).fetchCompleteItems(Collections.singletonList(component.getRootFolder()), sub.newChild(50));
        StateId folderItem = new StateId((IFolder) completeItems.get(0));
        FolderItemWrapper folder = new FolderItemWrapper(folderItem, "", namespace);
        LoadAsWizardInput loadOp = new LoadAsWizardInput(connection, component, new NamedSiloedItem(component, folder));
        return loadOp;
    }
    /**
     * Resolves one file, folder or link like the folder loop in LoadAction's run. Items from a
     * stream, a baseline or an unknown namespace report an error and return null. Otherwise the
     * current component is fetched, and the input is built around NamedSiloedItem.createFor.
     */
    LoadAsWizardInput createLoadInput(AbstractFileSystemItemWrapper fileOrFolder, IStatusCollector problems, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor sub = SubMonitor.convert(monitor, NLS.bind(Messages.LoadAsAction_TaskName, fileOrFolder.getFQName()), 100);
        IWorkspaceConnection connection = null;
        ItemNamespace namespace = fileOrFolder.getWorkspace();
        ItemId<IComponent> componentId = null;
        IComponent component = null;
        if (namespace instanceof WorkspaceNamespace) {
            WorkspaceNamespace workspaceNamespace = (WorkspaceNamespace) namespace;
            componentId = workspaceNamespace.getComponentId();
            IWorkspaceConnection currConnection = workspaceNamespace.getWorkspaceConnection(sub.newChild(50));
            // Half of the progress is for opening the connection and half for fetching the
            // component; a stream-backed connection skips the fetch.
            if (currConnection.isStream()) {
                problems.reportProblem(FileSystemStatusUtil.getStatusFor(
                        IStatus.ERROR, Messages.CheckoutSelectedAction_2));
                return null;
            } else {
                component = (IComponent) RepoFetcher.fetchCurrent(workspaceNamespace.getRepository(), 
                        componentId, sub.newChild(50));
                connection = currConnection;
                LoadAsWizardInput loadOp = new LoadAsWizardInput(connection, component, NamedSiloedItem.createFor(component, fileOrFolder));
                return loadOp;
            }
        } else if (namespace instanceof BaselineNamespace) {
            problems.reportProblem(
                    FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.CheckoutSelectedAction_2));
            return null;
        } else {
            problems.reportProblem(
                    FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.CheckoutSelectedAction_3));
            return null;
        }
    }
}
