/*
 * Opens a flow diagram editor on the workspaces and process areas that the selection points to.
 * Selected elements are grouped by repository, with one AddConnectionsCommand per repository. A
 * stream-domain node adds the registry's selected process areas, a workspace-domain node adds the
 * workspaces its content provider lists, and wrappers and sync contexts each add one workspace.
 * When a workspace-domain node yields nothing, or a repository node is selected and no domain
 * workspaces were added, a background job searches for the logged-in user's workspaces. The map
 * then becomes an editor: opened directly for one repository, after a repository choice for
 * several, and not at all for none.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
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
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class NewFlowDiagramAction extends AbstractActionDelegate {

	/**
	 * Gets or creates the repository's command, then adds either a workspace handle or each
	 * process-area handle in a collection; any other value, including null, only registers the
	 * repository with its command.
	 */
	private static void add(Map<ITeamRepository, AddConnectionsCommand> map, ITeamRepository repo, Object o) {
		AddConnectionsCommand command = map.get(repo);
		// Repeated entries for the same repository share one command, so their workspaces and
		// process areas end up in one diagram.
		if (command == null) {
			command = new AddConnectionsCommand();
			map.put(repo, command);
		}
		if (o instanceof IWorkspaceHandle) {
			IWorkspaceHandle workspace = (IWorkspaceHandle)o;
			command.addWorkspace(workspace);
		} else if (o instanceof Collection) {
			for (Object item : (Collection<?>)o) {
				if (item instanceof IProcessAreaHandle) {
					IProcessAreaHandle processArea = (IProcessAreaHandle)item;
					command.addProcessArea(processArea);
				}
			}
		}
	}
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Map<ITeamRepository, AddConnectionsCommand> map = new HashMap<ITeamRepository, AddConnectionsCommand>();
		// Only the workspace-domain branch sets this, so wrappers, sync contexts and stream nodes
		// do not stop a repository search.
		boolean addedSomething = false;
		boolean triedToAddWorkspaceDomain = false;
		ITeamRepository repoNode = null;
		for (Object o : selection.toList()) {
			if (o instanceof StreamsDomainNode) {
				StreamsDomainNode allStreamsNode = (StreamsDomainNode)o;
				IProjectAreaHandle projectArea = allStreamsNode.getProjectArea();
				ConnectedProjectAreaRegistry registry = ConnectedProjectAreaRegistry.getDefault();
				// The process areas come from the registry's current selection for the node's
				// project area; the node is skipped when either the project area or the registry
				// is null.
				if (projectArea != null && registry != null)
					add(map, Repositories.getRepository(projectArea), registry.getSelectedProcessAreas(projectArea));
			// For workspaces that are found under the Workspaces Domain (the "All" label)
			} else if (o instanceof WorkspacesDomainNode) {
				triedToAddWorkspaceDomain = true;
				WorkspacesDomainNode allWorkspacesNode = (WorkspacesDomainNode)o;
				ITreePathContentProvider contentProvider = allWorkspacesNode.
					getWorkspacesDomain().getContentProvider();
				// A null element array adds nothing, and elements that are not place wrappers are
				// skipped.
				Object[] elements = contentProvider.getElements(allWorkspacesNode);
				if (elements != null) {
				for (Object e : elements) {
					if (e instanceof AbstractPlaceWrapper) {
						AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper)e;
						add(map, wrapper.getRepository(), wrapper.getWorkspace().getItemHandle());
						addedSomething = true;
					}	
			}
				}
			} else if (o != null && Adapters.hasAdapter(o, AbstractPlaceWrapper.class)) {
				// Elements that only adapt to a wrapper contribute the handle of the wrapper's
				// workspace.
				AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper)Adapters.getAdapter(o, AbstractPlaceWrapper.class);
				add(map, wrapper.getRepository(), wrapper.getWorkspace().getItemHandle());
			} else if (o instanceof IWorkspaceSyncContext) {
				IWorkspaceSyncContext context = (IWorkspaceSyncContext)o;
				// A sync context contributes its resolved local workspace under its own
				// repository.
				add(map, context.teamRepository(), context.getLocal().getResolvedWorkspace());
			} else if (o instanceof RepositoryNode) {
				// Only the last selected repository node is kept.
				repoNode = ((RepositoryNode)o).getRepository();
			}
		}
		
		// if we haven't added anything yet, then search all connected repositories
		if ((triedToAddWorkspaceDomain && !addedSomething )){
			// The domain case wins: for example, a workspace-domain node that lists nothing
			// searches every connected repository, even if a repository node is also selected.
			ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			newDiagramFromRepos(shell, page, map, repos);
		} else if (repoNode != null && !addedSomething) {
			newDiagramFromRepos(shell, page, map, new ITeamRepository[] {repoNode});
		}else
		 {
			openFromMap(shell, page, map);
		}
		
	}
	
	/**
	 * Finds the current user's workspaces in the given repositories in a background job,
	 * adds them to the map and then opens a diagram from the map.
	 */
	private void newDiagramFromRepos(Shell shell, IWorkbenchPage page, Map<ITeamRepository, AddConnectionsCommand> map, ITeamRepository[] repositories) {		
		// The search runs as a queued repository operation, and the map and arguments are shared
		// with this job.
		getOperationRunner().enqueue(Messages.NewFlowDiagramAction_0, new RepositoryOperation(Arrays.asList(repositories)) {
			
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) 
			throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// show progress to the user
				SubMonitor sub = SubMonitor.convert(monitor, Messages.NewFlowDiagramAction_0, repositories.length);
				
				for (ITeamRepository repo : repositories) {
					// Cancelling stops the search of further repositories, but the diagram is
					// still opened from what was collected so far.
					if (sub.isCanceled())
						break;
					IContributor contributor = repo.loggedInContributor();
					// Needs contributor to know if search is for current user
					if (contributor != null) {
						IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(2);
						// The search is limited to workspaces owned by the logged-in contributor;
						// a repository without a contributor adds nothing to the map.
						criteria.getFilterByOwnerOptional().add(contributor);
						// Integer.MAX_VALUE places no practical limit on the number of results.
						List<IWorkspaceHandle> workspaceHandles = SCMPlatform.getWorkspaceManager(repo).findWorkspaces(criteria, Integer.MAX_VALUE, sub.newChild(1));
						List<IWorkspace> workspaces = repo.itemManager().fetchCompleteItems(workspaceHandles, 0, sub.newChild(1));
						// An empty result still registers the repository with an empty command, so
						// it can still be chosen and opened.
						if (workspaces.size() != 0) {
							for (IWorkspace workspace : workspaces) {
								add(map, repo, workspace);
							}
						} else {
							// No workspaces found, still register the repository
							add(map, repo, null);
						}
					}
				}

				// Opening the editor has to happen on the display thread, so it is posted there
				// after the job finishes.
				NewFlowDiagramAction.this.getContext().getDisplay().asyncExec(new Runnable() {
					public void run() {
						openFromMap(shell, page, map);
					}
				});
			}
		});	
	}
	
	private void openFromMap(Shell shell, IWorkbenchPage page, Map<ITeamRepository, AddConnectionsCommand> map) {
		// The number of repositories decides the outcome: none opens nothing, one opens directly,
		// and several ask the user to choose.
		switch (map.size()) {
		case 0:
			return;
		case 1:
			Map.Entry<ITeamRepository, AddConnectionsCommand> entry = map.entrySet().iterator().next();
			newDiagram(shell, page, entry.getKey(), entry.getValue());
			break;
		default:
			SelectRepositoryPart.openDialog(getContext(), map, new IPartResult<ITeamRepository>() {
				public void setResult(ITeamRepository repo) {
					// The chosen repository is a key of the shared map, and its command is looked
					// up here.
					AddConnectionsCommand command = map.get(repo);
					newDiagram(shell, page, repo, command);
				}
			});
			break;
		}		
	}
	
	private void newDiagram(Shell shell, IWorkbenchPage page, ITeamRepository repo, AddConnectionsCommand command) {
		try {
			// The editor is opened by id and cast to FlowVisEditor; its input carries only the
			// repository.
			FlowVisEditor editor = (FlowVisEditor)page.openEditor(new FlowVisEditorInput(repo), "com.ibm.team.filesystem.ui.editors.flowvis");
			FlowVisDiagram diagram = editor.getDiagram();
			// With a null command, the diagram opens empty.
			if (command != null) {
				command.setDiagram(diagram);
				// The command is bound to the diagram and then run through the diagram's command
				// stack, so adding the connections goes through that stack.
				diagram.getUtil().getCommandStack().execute(command);
			}
		} catch (PartInitException e) {
			// If the editor cannot open, the status is logged and also shown in an error dialog.
			IStatus status = StatusUtil.newStatus(this, e);
			StatusUtil.log(status);
			ErrorDialog.openError(shell, Messages.NewFlowDiagramAction_1, null, status);
		}
	}

}
