/*
 * Opens a flow visualization diagram editor seeded with the workspaces and process areas taken
 * from the current selection. run sorts the selected elements into one AddConnectionsCommand per
 * repository through add. When the selection gives no workspaces but names a workspaces domain or
 * a repository node, newDiagramFromRepos first queries those repositories in the background for
 * the logged-in user's workspaces. Both paths end in openFromMap, which opens the editor directly
 * for one repository or asks the user to pick one when there are several. Enablement is recomputed
 * on every selection change from whether the selection's workspaces are tracked.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.queries.StreamsDomainNode;
import com.ibm.team.filesystem.ui.queries.WorkspacesDomainNode;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisEditor;
import com.ibm.team.internal.filesystem.ui.views.flowvis.FlowVisEditorInput;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.AddConnectionsCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.dialogs.SelectRepositoryPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class NewFlowDiagramAction extends AbstractActionDelegate {

    /**
     * Gets or lazily creates the command for repo, so each repository has exactly one command that
     * collects everything selected for it. A workspace handle becomes a workspace and a collection
     * adds only its process area handles. Any other value, null included, still leaves an entry
     * for repo in the map, so that repository can later be offered or opened with an empty
     * command.
     */
    private static void add(Map<ITeamRepository, AddConnectionsCommand> map, ITeamRepository repo, Object o) {
        AddConnectionsCommand command = map.get(repo);
        if (command == null) {
            command = new AddConnectionsCommand();
            map.put(repo, command);
        }
        if (o instanceof IWorkspaceHandle) {
            IWorkspaceHandle workspace = (IWorkspaceHandle) o;
            command.addWorkspace(workspace);
        } else if (o instanceof Collection<?>) {
            for (Object item : (Collection<?>) o) {
                if (item instanceof IProcessAreaHandle) {
                    command.addProcessArea((IProcessAreaHandle) item);
                }
            }
        }
    }

    @Override
    public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
        // Keyed by repository and filled in three places: here, by the background query, and then
        // read on the UI thread by openFromMap.
        final Map<ITeamRepository, AddConnectionsCommand> map = new HashMap<ITeamRepository, AddConnectionsCommand>();
        // Set only by the workspaces-domain branch. For example, a RepositoryNode selected
        // together with an adapted workspace leaves this false, so the repository query still runs
        // and merges its results into the same map.
        boolean addedSomething = false;
        boolean triedToAddWorkspaceDomain = false;
        // If several RepositoryNodes are selected, the last one seen wins.
        ITeamRepository repoNode = null;
        for (Iterator<?> iterator = selection.toList().iterator(); iterator.hasNext();) {
            Object element = iterator.next();
            if (element instanceof StreamsDomainNode) {
                StreamsDomainNode allStreamsNode = (StreamsDomainNode) element;
                IProjectAreaHandle projectArea = allStreamsNode.getProjectArea();
                ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
                // Adds the process areas currently selected for that project area, grouped under
                // the project area's repository.
                if (projectArea != null && registry != null) {
                    add(map, Repositories.getRepository(projectArea), registry.getSelectedProcessAreas(projectArea));
                }
            } else if (element instanceof WorkspacesDomainNode) {
                triedToAddWorkspaceDomain = true;
                WorkspacesDomainNode allWorkspacesNode = (WorkspacesDomainNode) element;
                ITreePathContentProvider baseContentProvider = allWorkspacesNode
                        .getWorkspacesDomain().getContentProvider();
                // A workspaces domain is expanded through its own content provider; only the
                // children that are place wrappers contribute workspaces.
                Object[] elements = baseContentProvider.getElements(allWorkspacesNode);
                if (elements != null) {
                    for (Object e : elements) {
                        if (e instanceof AbstractPlaceWrapper) {
                            AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) e;
                            add(map, wrapper.getRepository(), wrapper.getWorkspace().getItemHandle());
                            addedSomething = true;
                        }
                    }
                }
            } else if (element != null && Adapters.hasAdapter(element, AbstractPlaceWrapper.class)) {
                AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) Adapters.getAdapter(element,
                        AbstractPlaceWrapper.class);
                add(map, wrapper.getRepository(), wrapper.getWorkspace().getItemHandle());
            } else if (element instanceof IWorkspaceSyncContext) {
                IWorkspaceSyncContext context = (IWorkspaceSyncContext) element;
                add(map, context.teamRepository(), context.getLocal().getResolvedWorkspace());
            } else if (element instanceof RepositoryNode) {
                repoNode = ((RepositoryNode) element).getRepository();
            }
        }
        // A workspaces domain that yielded nothing falls back to searching every repository the
        // platform knows. A lone repository node searches just that one. Otherwise the map is
        // opened as built, and an empty map opens nothing.
        if (triedToAddWorkspaceDomain && !addedSomething) {
            ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            newDiagramFromRepos(shell, page, map, repos);
        } else if (repoNode != null && !addedSomething) {
            newDiagramFromRepos(shell, page, map, new ITeamRepository[] { repoNode });
        } else {
            openFromMap(shell, page, map);
        }
    }

    /**
     * Runs the search as a queued repository operation off the UI thread, adding each repository's
     * workspaces to the shared map before handing it back to openFromMap.
     */
    private void newDiagramFromRepos(final Shell shell, final IWorkbenchPage page,
            final Map<ITeamRepository, AddConnectionsCommand> map, final ITeamRepository[] repos) {
        getOperationRunner().enqueue(Messages.NewFlowDiagramAction_0,
                new RepositoryOperation(Arrays.asList(repos)) {
                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                            throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        SubMonitor sub = SubMonitor.convert(monitor, Messages.NewFlowDiagramAction_0, repos.length);
                        for (ITeamRepository repo : repos) {
                            // Cancelling stops at the next repository, but whatever was already
                            // collected is still opened below.
                            if (sub.isCanceled()) {
                                break;
                            }
                            // A repository with no logged-in contributor is skipped and so gets no
                            // map entry at all.
                            IContributor contributor = repo.loggedInContributor();
                            if (contributor != null) {
                                // Restricts the search to workspaces owned by the logged-in
                                // contributor; Integer.MAX_VALUE lifts any cap on the number
                                // returned.
                                IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY
                                        .newInstance().setKind(2);
                                criteria.getFilterByOwnerOptional().add(contributor);
                                List<IWorkspaceHandle> workspaceHandles = SCMPlatform.getWorkspaceManager(repo)
                                        .findWorkspaces(criteria, Integer.MAX_VALUE,
                                                sub.newChild(1));
                                // Handles are resolved to full items so each workspace can be
                                // added to the repository's command.
                                List<IWorkspace> workspaces = (List<IWorkspace>) repo
                                        .itemManager().fetchCompleteItems(workspaceHandles,
                                                0,
                                                sub.newChild(1));
                                if (workspaces.size() == 0) {
                                    // Add the repo, there were no workspaces for this repo
                                    add(map, repo, null);
                                } else {
                                    for (IWorkspace workspace : workspaces) {
                                        add(map, repo, workspace);
                                    }
                                }
                            }
                        }
                        // Opening editors and dialogs has to happen on the SWT display thread, so
                        // the result is posted back asynchronously once the background loop is
                        // done.
                        NewFlowDiagramAction.this.getContext().getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                openFromMap(shell, page, map);
                            }
                        });
                    }
                });
    }

    private void openFromMap(final Shell shell, final IWorkbenchPage page,
            final Map<ITeamRepository, AddConnectionsCommand> map) {
        // Branches on the number of repositories collected.
        switch (map.size()) {
            case 0:
                // With nothing collected, no editor opens and no message is shown.
                break;
            case 1:
                Map.Entry<ITeamRepository, AddConnectionsCommand> entry = map.entrySet().iterator().next();
                newDiagram(shell, page, entry.getKey(), entry.getValue());
                break;
            default:
                // With two or more repositories the user picks one, and only that repository's
                // command is applied; the others are discarded.
                SelectRepositoryPart.openDialog(getContext(), map, new IPartResult<ITeamRepository>() {
                    @Override
                    public void setResult(ITeamRepository repo) {
                        AddConnectionsCommand command = map.get(repo);
                        newDiagram(shell, page, repo, command);
                    }
                });
                break;
        }
    }

    /**
     * Opens a flow diagram editor for repo, then executes the command through the diagram's
     * command stack to add its workspaces and process areas. A null command leaves the diagram
     * empty.
     */
    private void newDiagram(Shell shell, IWorkbenchPage page, ITeamRepository repo, AddConnectionsCommand command) {
        try {
            FlowVisEditor editor = (FlowVisEditor) page.openEditor(new FlowVisEditorInput(repo),
                    "com.ibm.team.filesystem.ui.editors.flowvis"); //$NON-NLS-1$
            FlowVisDiagram diagram = editor.getDiagram();
            if (command != null) {
                command.setDiagram(diagram);
                diagram.getUtil().getCommandStack().execute(command);
            }

        } catch (PartInitException e) {
            // A failure to open the editor is logged and also shown to the user.
            IStatus status = StatusUtil.newStatus(this, e);
            StatusUtil.log(status);
            ErrorDialog.openError(shell, Messages.NewFlowDiagramAction_1, null, status);
        }
    }

    private boolean shouldEnable(IStructuredSelection selection) {
        if (selection.isEmpty()) {
            return false;
        }
        IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();

        List selectionList = selection.toList();
        // The initial false is overwritten at once. If the selection holds no workspace contexts,
        // the loop never runs and the action stays enabled, as long as the selection is not empty.
        boolean allWorkspacesAreTracked = false;
        Set<IWorkspaceSyncContext> workspaceContexts = ComponentSyncUtil.getWorkspaceContexts(selectionList);
        allWorkspacesAreTracked = true;
        for (Iterator iterator = workspaceContexts.iterator(); iterator.hasNext();) {
            IWorkspaceSyncContext nextContext = (IWorkspaceSyncContext) iterator.next();
            IWorkspaceConnection wc = nextContext.getLocal();
            // The first workspace that the active workspace manager does not track disables the
            // action.
            if (!manager.isWorkspaceTracked(wc.getResolvedWorkspace())) {
                allWorkspacesAreTracked = false;
                break;
            }
        }

        return allWorkspacesAreTracked;
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Assumes the workbench always delivers a structured selection; the cast fails otherwise.
        action.setEnabled(shouldEnable((IStructuredSelection) selection));
    }
}
