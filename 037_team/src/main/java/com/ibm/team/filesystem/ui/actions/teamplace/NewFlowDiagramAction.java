/*
 * Opens a flow diagram editor for one repository and seeds it with workspaces and process areas
 * gathered from the selection. run sorts each selected element into a per-repository
 * AddConnectionsCommand through add. When a My Workspaces domain yields no workspaces, or a
 * repository node is selected without that domain adding any, newDiagramFromRepos instead queues a
 * search for the logged-in contributor's workspaces and fills the same map. openFromMap then opens
 * nothing for an empty map, opens a single repository directly or lets the user pick one, and
 * newDiagram opens the editor and runs that repository's command on the diagram's command stack.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.domain.MyWorkspacesDomain;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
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
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class NewFlowDiagramAction extends AbstractActionDelegate {

   /**
    * Gets or creates the command for the repository, so the map holds at most one command per
    * repository. A workspace handle is added as a workspace and a collection contributes only its
    * process-area handles. Any other value, null included, leaves just an empty command in the
    * map.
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
      }
      else if (o instanceof Collection<?>) {
         Collection<?> items = (Collection<?>) o;
         for (Iterator<?> iterator = items.iterator(); iterator
               .hasNext();) {
            Object item = iterator.next();
            if (item instanceof IProcessAreaHandle) {
               IProcessAreaHandle area = (IProcessAreaHandle) item;
               command.addProcessArea(area);
            }
         }
      }
   }

   @Override
   public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
      Map<ITeamRepository, AddConnectionsCommand> map = new HashMap<ITeamRepository, AddConnectionsCommand>();
      boolean addedSomething = false;
      boolean triedToAddWorkspaceDomain = false;
      ITeamRepository repoNode = null;
      for (Iterator<?> iterator = selection.toList().iterator(); iterator
            .hasNext();) {
         Object element = iterator.next();
         // A project-area root adds the process areas the domain's registry reports as selected
         // for that project, keyed by the project area's repository.
         if (element instanceof DomainSubtreeRoot) {
            DomainSubtreeRoot root = (DomainSubtreeRoot) element;
            Object categoryElement = root.getCategoryElement();
            Domain domain = root.getDomain();
            if (categoryElement instanceof IProjectAreaHandle) {
               IProjectAreaHandle pah = (IProjectAreaHandle) categoryElement;
               add(map, Repositories.getRepository(pah), domain.getConnectedProjectAreaRegistry()
                     .getSelectedProcessAreas(pah));
            }
            else if ((Object) domain instanceof MyWorkspacesDomain) {
               // Set even when the domain is empty, so the fallback below can tell an empty My
               // Workspaces node apart from the absence of one.
               triedToAddWorkspaceDomain = true;
               MyWorkspacesDomain myWorkspaces = (MyWorkspacesDomain) (Object) domain;
               Object[] elements = myWorkspaces
                     .getContentProvider().getElements(myWorkspaces.getRoot());
               for (final Object e : elements) {
                  if (e instanceof AbstractPlaceWrapper) {
                     AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) e;
                     add(map, wrapper.getRepository(), wrapper.getWorkspace().getItemHandle());
                     // addedSomething is set only in this loop, so entries added by the other
                     // branches do not stop the repository-node fallback; they stay in the map and
                     // are merged with the search results.
                     addedSomething = true;
                  }
               }
            }
         }
         else if (element != null
               && Adapters.hasAdapter(element, AbstractPlaceWrapper.class)) {
            // Any element adapting to a place wrapper contributes that wrapper's workspace handle
            // under the wrapper's repository.
            AbstractPlaceWrapper wrapper = (AbstractPlaceWrapper) Adapters.getAdapter(
                  element,
                  AbstractPlaceWrapper.class);
            add(map, wrapper.getRepository(), wrapper.getWorkspace().getItemHandle());
         }
         else if (element instanceof IWorkspaceSyncContext) {
            IWorkspaceSyncContext context = (IWorkspaceSyncContext) element;
            add(map, context.teamRepository(), context.getLocal().getResolvedWorkspace());
         }
         else if (element instanceof RepositoryNode) {
            RepositoryNode parts = (RepositoryNode) element;
            // Only the last repository node in the selection is remembered, and it adds nothing to
            // the map itself.
            repoNode = parts.getRepository();
         }
      }
      if (triedToAddWorkspaceDomain && !addedSomething) {
         // The workspace domain held no workspaces, so search every known repository
         ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
         newDiagramFromRepos(shell, page, map, repos);
      }
      else if (repoNode != null && !addedSomething) {
         // Only a repository node was selected, so search that repository
         newDiagramFromRepos(shell, page, map, new ITeamRepository[] {repoNode});
      }
      else {
         // Otherwise the map is used as gathered; if no element matched any branch it is empty and
         // openFromMap opens nothing.
         openFromMap(shell, page, map);
      }
   }

   private void newDiagramFromRepos(final Shell shell,
         final IWorkbenchPage page,
         final Map<ITeamRepository, AddConnectionsCommand> map,
         final ITeamRepository[] repos) {
      // The repositories are also passed to the RepositoryOperation constructor as a list, and the
      // editor is opened later on the display rather than inside the operation.
      getOperationRunner().enqueue(Messages.NewFlowDiagramAction_0, new RepositoryOperation(Arrays
            .asList(repos))
      {
         @Override
         public void repositoryRun(IProgressMonitor monitor,
               IStatusCollector problems) throws TeamRepositoryException,
               FileSystemException, OperationFailedException {
            SubMonitor sub = SubMonitor.convert(monitor, Messages.NewFlowDiagramAction_0, repos.length);
            ITeamRepository[] repositories = repos;
            for (final ITeamRepository repo : repositories) {
               // Cancelling stops the search between repositories, but the diagram is still opened
               // from whatever was gathered so far.
               if (sub.isCanceled()) {
                  break;
               }
               IContributor contributor = repo.loggedInContributor();
               // Repositories with no logged-in contributor are skipped and get no map entry.
               if (contributor != null) {
                  IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance()
                        .setKind(2);
                  // Workspaces are filtered to those owned by the logged-in contributor, with no
                  // limit on how many are returned.
                  criteria.getFilterByOwnerOptional().add(contributor);
                  List<IWorkspaceHandle> workspaceHandles = SCMPlatform.getWorkspaceManager(repo)
                        .findWorkspaces(criteria, Integer.MAX_VALUE, sub.newChild(1));
                  List<IWorkspace> workspaces = repo.itemManager().fetchCompleteItems(
                        workspaceHandles,
                        0,
                        sub.newChild(1));
                  if (workspaces.size() != 0) {
                     for (final IWorkspace workspace : workspaces) {
                        add(map, repo, workspace);
                     }
                  }
                  else {
                     // A repository with no matching workspaces still gets an empty command, so it
                     // appears in the map and can still be chosen or opened.
                     add(map, repo, null);
                  }
               }
            }
            // The editor must be opened on the UI thread, so openFromMap is posted with asyncExec
            // to the context's display once the search loop ends.
            NewFlowDiagramAction.this.getContext().getDisplay().asyncExec(new Runnable() {
               @Override
               public void run() {
                  openFromMap(shell, page, map);
               }
            });
         }
      });
   }

   private void openFromMap(final Shell shell, final IWorkbenchPage page, final Map<ITeamRepository, AddConnectionsCommand> map) {
      // Example: a map with two repositories goes to the default branch, where the chosen
      // repository's command is looked up and passed to newDiagram.
      switch (map.size()) {
         case 0:
            break;
         case 1:
            Map.Entry<ITeamRepository, AddConnectionsCommand> entry = map.entrySet()
                  .iterator().next();
            newDiagram(shell, page, entry.getKey(), entry.getValue());
            break;
         default:
            SelectRepositoryPart.openDialog(getContext(), map,
                  new IPartResult<ITeamRepository>() {
                     @Override
                     public void setResult(ITeamRepository repo) {
                        AddConnectionsCommand command = map.get(repo);
                        newDiagram(shell, page, repo, command);
                     }
                  });
            break;
      }
   }

   private void newDiagram(Shell shell, IWorkbenchPage page, ITeamRepository repo, AddConnectionsCommand command) {
      try {
         // The editor id is fixed and the result is cast to FlowVisEditor, whose diagram becomes
         // the target of the command.
         FlowVisEditor editor = (FlowVisEditor) page.openEditor(
               new FlowVisEditorInput(repo), "com.ibm.team.filesystem.ui.editors.flowvis"); //$NON-NLS-1$
         FlowVisDiagram diagram = editor.getDiagram();
         // Executing through the diagram's command stack applies the workspace and process-area
         // additions to the new diagram; a null command leaves it empty.
         if (command != null) {
            command.setDiagram(diagram);
            diagram.getUtil().getCommandStack().execute(command);
         }
      }
      catch (PartInitException e) {
         // A failure to open the editor is logged and shown in an error dialog, and nothing else
         // is attempted.
         IStatus status = StatusUtil.newStatus(this, e);
         StatusUtil.log(status);
         ErrorDialog.openError(shell, Messages.NewFlowDiagramAction_1, null, status);
      }
   }

}
