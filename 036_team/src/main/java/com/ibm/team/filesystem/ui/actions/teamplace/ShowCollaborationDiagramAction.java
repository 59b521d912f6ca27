package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.StreamFlowEditor;
import com.ibm.team.internal.filesystem.ui.views.flowvis.StreamVisualizationEditorInput;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowDiagram;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

/**
 * Opens, or reuses, the flow diagram editor for one repository. It then adds the selected
 * workspaces and streams, plus every stream owned by a selected team area.
 */
public class ShowCollaborationDiagramAction extends AbstractActionDelegate {

	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		final Display display= shell.getDisplay();
		// Accumulates the selected team areas
		final Set<ITeamArea> teamAreas= new HashSet();
		// Accumulates the directly selected workspaces & streams
		final Set<IWorkspace> workspacesAndStreams= new HashSet();
		// Accumulates the repositories. (if >1 is in this collection, the we can't open it...)
		final Set<ITeamRepository> repositories= new HashSet();
		
		// Separate into team areas and workspaces lists
		// Compute the set of project areas associated with the team areas
		List<?> elements= selection.toList();
		// Only three element kinds contribute, and all other elements are ignored. Each one
		// records its repository so that a selection spanning repositories can be refused.
		for (Object element : elements) {
			if (element instanceof DomainSubtreeRoot) {
				DomainSubtreeRoot root= (DomainSubtreeRoot)element;
				Object categoryElement= root.getCategoryElement();
				if (categoryElement instanceof IProjectAreaHandle) {
					IProjectAreaHandle pah= (IProjectAreaHandle)categoryElement;
					teamAreas.addAll(root.getDomain().getConnectedProjectAreaRegistry().getSelectedTeamAreas(pah));
					repositories.add(Repositories.getRepository(pah));
				}
			} else if (element instanceof AbstractPlaceWrapper) {
				AbstractPlaceWrapper wrapper= (AbstractPlaceWrapper)element;
				workspacesAndStreams.add(wrapper.getWorkspace());
				repositories.add(wrapper.getRepository());
			} else if (element instanceof IWorkspaceSyncContext) {
				IWorkspaceSyncContext context= (IWorkspaceSyncContext)element;
				workspacesAndStreams.add(context.getLocal().getResolvedWorkspace());
				repositories.add(context.teamRepository());
			}
		}
		
		// If we have no repositories, then we have no valid selection
		if (repositories.isEmpty()) {
			// No recognised element was selected, so the action ends without any message.
			return;
		}
		// One editor shows one repository, so a mixed selection is rejected before any editor is
		// opened.
		if (repositories.size() > 1) {
			MessageDialog.openError(shell, Messages.ShowCollaborationDiagramAction_ShowFlowBrowserDialogTitle, Messages.ShowCollaborationDiagramAction_CantFlowDialogMessage);
			return;
		}
		
		// Find (or create) an editor for the context repository
		final ITeamRepository repo = repositories.iterator().next();
		// Reuse an editor already open on this repository instead of opening a second one.
		StreamFlowEditor editor= findExistingEditor(page, repo);
		if (editor == null) {
			try {
				// XXX:  if null, then need to open one on repo, but is that OK. Should probably still select team areas.
				editor= (StreamFlowEditor) page.openEditor(new StreamVisualizationEditorInput(repo), StreamFlowEditor.ID);
			} catch (PartInitException e) {
				StatusUtil.log(this, e);
				ErrorDialog.openError(shell, "Error Showing Flow Browser", null, StatusUtil.newStatus(this, e)); //$NON-NLS-1$
				return;
			}
		} else {
			page.activate(editor);
		}
		// The diagram and editor are captured here on the UI thread. The background job only works
		// through these captured references.
		final FlowDiagram diagram= editor.getDiagram();
		
		final StreamFlowEditor finalEditor= editor;
		getOperationRunner().enqueue(Messages.ShowCollaborationDiagramAction_ShowingFlowsJobName, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				// All 100 ticks go to the stream query. addFlowNodes is given the raw monitor
				// instead.
				SubMonitor progress= SubMonitor.convert(monitor, 100);
				
				// Query all streams that are in one of the selected team areas, and add to the diagram
				workspacesAndStreams.addAll(getStreamsInTeamAreas(repo, teamAreas, progress.newChild(100)));
				
				// XXX: are the input streams relevant? (may involve a rep hit)
				diagram.addFlowNodes(workspacesAndStreams, monitor);
				
				// Need to execute the layout on the UI thread
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// Layout touches widgets, so it is posted to the display thread. asyncExec
						// returns at once and the job does not wait for the layout.
						finalEditor.applyLayout();
					}
				});
			}
		});
	}

	/**
	 * Find the streams for the given repository that are owners by any of the team areas in teamAreas.
	 * @param repo
	 * @param teamAreas
	 * @param progress
	 * @return
	 * @throws TeamRepositoryException
	 */
	private List<IWorkspace> getStreamsInTeamAreas(ITeamRepository repo, Collection<ITeamArea> teamAreas, SubMonitor progress) throws TeamRepositoryException {
		// With no team areas there is nothing to query. The caller only reads the immutable empty
		// list, through addAll.
		if (teamAreas.isEmpty()) {
			return Collections.emptyList();
		}
		
		BaseWorkspaceQueryModel.WorkspaceQueryModel model = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		List<IItemHandleInputArg> inputArgs= new ArrayList();
		List<IItemHandle> params= new ArrayList();
		// inputArgs and params grow in step. The nth handle placeholder is therefore paired with
		// the nth team area passed to findItems.
		for (ITeamArea teamArea : teamAreas) {
			inputArgs.add(query.newItemHandleArg());
			params.add(teamArea);
		}
		query.filter(model.owner()._in(inputArgs.toArray(new IItemHandleInputArg[inputArgs.size()])));
		IWorkspaceManager mgr= SCMPlatform.getWorkspaceManager(repo);
		List<IWorkspace> streams= mgr.findItems(query, params.toArray(), progress);
		return streams;
	}

	/**
	 * Navigate the existing set of open editors, looking for a Flow Graph editor open on the requested repository.
	 * @param repo
	 * @return
	 */
	private StreamFlowEditor findExistingEditor(IWorkbenchPage page, ITeamRepository repo) {
		IEditorReference[] editorRefs= page.getEditorReferences();
		// Editors are matched by id, then by input type, then by repository. The first match is
		// restored and returned.
		for (IEditorReference ref : editorRefs) {
			// XXX:  Should this be isKindOf?
			if (!StreamFlowEditor.ID.equals(ref.getId())) {
				continue;
			}
			try {
				IEditorInput input = ref.getEditorInput();
				if (!(input instanceof StreamVisualizationEditorInput)) {
					continue;
				}
				StreamVisualizationEditorInput flowInput= (StreamVisualizationEditorInput)input;
				if (!repo.equals(flowInput.getRepository())) {
					continue;
				}
				return (StreamFlowEditor)ref.getEditor(true);
			} catch (PartInitException e) {
				// An editor that fails to restore is logged and skipped, and the search goes on.
				// The method returns null when nothing matches.
				StatusUtil.log(this, e);
			}
		}
		
		return null;
	}
}
