/*
 * Handles a call from an embedded browser page by opening the History view for a workspace and,
 * optionally, one of its components. run reads the workspace and component IDs from the first call
 * argument and returns at once if the workspace ID is absent. Otherwise it queues a repository
 * operation that fetches both items. That operation then switches to the UI thread to build a
 * WorkspaceHistoryViewInput and show it.
 */
package com.ibm.team.internal.filesystem.ui.views.history.hooks;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.web.common.AbstractRichClientHook;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.internal.filesystem.ui.web.common.SimpleJSONdeSerializer;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

public class ShowOperationHistoryHook extends AbstractRichClientHook {

	public final static String NAME = "showOperationHistory"; //$NON-NLS-1$
	private static final String FIELD_WORKSPACE_ID = "workspaceId"; //$NON-NLS-1$
	private static final String FIELD_COMPONENT_ID = "componentId"; //$NON-NLS-1$
	
	public ShowOperationHistoryHook(ITeamRepository repo, IWorkbenchPartSite site,
			IOperationRunner operationRunner) {
		super(repo, site, operationRunner);
	}

	@Override
	public void run(EmbeddedBrowser browser, String name,
			EmbeddedBrowser.BrowserArguments callArgs, EmbeddedBrowser.EmbeddedFunctionCallback callback) {
		
		// The first browser argument is a JSON object holding the ID fields.
		JSONObject jsonArgs = callArgs.getUntyped(0, null);
		
		final String workspaceId = (String)SimpleJSONdeSerializer.getField(FIELD_WORKSPACE_ID, jsonArgs, getRepository());
		final String componentId = (String)SimpleJSONdeSerializer.getField(FIELD_COMPONENT_ID, jsonArgs, getRepository());

		if (workspaceId == null) {
			// don't crash if we get a null workspace ID
			return;
		}
		
		// The fetch runs as a queued repository operation rather than inside run itself.
		getOperationRunner().enqueue(Messages.ShowOperationHistory_JOBNAME, new RepositoryOperation(getRepository()) {

				
				
				@Override
				public void repositoryRun(IProgressMonitor monitor,
						IStatusCollector problems) throws TeamRepositoryException,
						OperationFailedException {
					
					// Progress is split into 100 units, 75 of which go to the item fetch.
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					
					IItemManager itemManager = ShowOperationHistoryHook.this.getRepository().itemManager();

					List<IItemHandle> handles = new ArrayList<IItemHandle>();
					
					// The workspace handle is added first so it sits at index 0 of the fetched
					// list.
					handles.add((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(ShowOperationHistoryHook.this.getRepository(), UUID.valueOf(workspaceId), null));

					if (componentId != null) {
						// the componentId is optional
						handles.add((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(ShowOperationHistoryHook.this.getRepository(), UUID.valueOf(componentId), null));
					}
					
					List items = itemManager.fetchCompleteItems(handles, 0, progress.newChild(75));

					// An empty result or a null workspace ends the operation without opening the
					// view.
					if (items.isEmpty()) {
						return;
					}
					final IWorkspace workspace = (IWorkspace) items.get(0);
					if (workspace == null) {
						return;
					}
					
					// Relies on the handle order: the component, when one was requested, is the
					// second fetched item, at index 1.
					final IComponent component = componentId == null ? null : (IComponent) items.get(1);
					
					Display display = PlatformUI.getWorkbench().getDisplay();

					// SWT widgets must be touched on the display thread, so the view is opened
					// through syncExec, which also blocks this operation until that runnable
					// finishes.
					display.syncExec(new Runnable() {
						public void run() {
							
							
							// component is null when the call sent no component ID.
							WorkspaceHistoryViewInput input = new WorkspaceHistoryViewInput(ShowOperationHistoryHook.this.getRepository(), workspace, component);
							HistoryViewUtil.showHistory(UIContext.createPageContext(getWorkbenchPartSite().getShell(), JFaceUtils.getWorkbenchPage()), input);
						}
					});
				}
			});
	}

}
