package com.ibm.team.internal.filesystem.ui.views.history.hooks;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.web.common.AbstractRichClientHook;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.internal.filesystem.ui.web.common.SimpleJSONdeSerializer;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.WorkspaceManager;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Hook that when called creates a new workspace with a default naming convention from the provided history operation.
 * Callers should very the history has a workspace component, before creating this hook.
 * Defines function {@value #NAME}.
 * It takes a single argument: A JSON object containing
 * two fields:
 * <ul>
 * <li>{@value #FIELD_SELECTED_STATE} The workspace component state to create the workspace from.</li>
 * <li>{@value #FIELD_HISTORY_DATE} The history date used in the default workspace name.</li>
 * </ul>
 *
 */
public class CreateWorkspaceHook extends AbstractRichClientHook {
	
	/**
	 * The name of the hook function {@value #NAME}.
	 */
	public static final String NAME = "createWorkspace"; //$NON-NLS-1$
	/**
	 * The name of the field of the JSON object argument that contains the selected workspace component state .
	 * Required.
	 */
	private static final String FIELD_SELECTED_STATE = "selectedState"; //$NON-NLS-1$
	/**
	 * The name of the field of the JSON object argument that contains history date of the action.
	 * Required.
	 */
	private static final String FIELD_HISTORY_DATE = "historyDate"; //$NON-NLS-1$
	
	/**
	 * Initializes the hook. 
	 * @param repo The team repository the hook will use.
	 * @param site The workbench part sie that will be used to display windows.
	 * @param operationRunner The IOperationRunner to use to run long running operations
	 */
	public CreateWorkspaceHook(ITeamRepository repo,
			IWorkbenchPartSite site, IOperationRunner operationRunner) {
		super(repo, site, operationRunner);
	}

	/**
	 * Both the selected state and the history date are required. If either is missing,
	 * IllegalArgumentException is thrown before any job is queued.
	 */
	@Override
	public void run(EmbeddedBrowser browser, String name,
			EmbeddedBrowser.BrowserArguments callArgs,
			EmbeddedBrowser.EmbeddedFunctionCallback callback) {
		
		JSONObject jsonArgs = callArgs.getUntyped(0, null);
		final WorkspaceComponentState selectedState = (WorkspaceComponentState)
				SimpleJSONdeSerializer.getField(FIELD_SELECTED_STATE, jsonArgs, getRepository());
		final Date workspaceHistoryDate = (Date)
				SimpleJSONdeSerializer.getField(FIELD_HISTORY_DATE, jsonArgs, getRepository());
		if(selectedState != null && workspaceHistoryDate != null){
			getOperationRunner().enqueue(Messages.CreateWorkspace_JOBNAME,
					new RepositoryOperation(getRepository()){
						@Override
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
							// 100 ticks in total: 25 for fetching the workspace and 75 for
							// creating the new one.
							SubMonitor progress = SubMonitor.convert(monitor, 100);
							WorkspaceManager manager = (WorkspaceManager) SCMPlatform.getWorkspaceManager(getRepository());
							// The new workspace is owned by the contributor logged in to this
							// repository.
							IContributorHandle owner = manager.teamRepository().loggedInContributor();
							Display display = PlatformUI.getWorkbench().getDisplay();
							// The single-element array carries the name chosen in the UI runnable
							// back to this job thread. It stays null if the dialog is cancelled.
							final String[] desiredName = new String[1];
							IItemManager itemManager = getRepository().itemManager();
							// The complete workspace is fetched before the dialog opens because
							// its name is part of the default name offered.
							final Workspace workspace = (Workspace)
									itemManager.fetchCompleteItem(selectedState.getWorkspace(), IItemManager.DEFAULT, progress.newChild(25));
							// syncExec blocks the job until the dialog closes, so desiredName is
							// settled before it is read below.
							display.syncExec(new Runnable(){
								@Override
								public void run() {
									String defaultName = NLS.bind(Messages.CreateWorkspace_defaultName, workspace.getName(), workspaceHistoryDate);
									InputDialog input = new InputDialog(getWorkbenchPartSite().getShell(), Messages.CreateWorkspace_title,
											Messages.CreateWorkspace_label, defaultName, new IInputValidator() {
										
										@Override
										public String isValid(String newText) {
											// Names that are empty or only whitespace are
											// rejected. A null return from the validator means the
											// text is accepted.
											if (newText == null || newText.trim().length() == 0) {													
												return Messages.JoinWorkspaceNamePage_noNameErrorMessage;
											} else {												
												return null;												
											}
										}
									});
									
									if (input.open() == Window.OK) {
										desiredName[0] = input.getValue();
									}
								}
							});
							
							// Cancelling the dialog ends the job quietly: no workspace is created
							// and no error is shown.
							if (desiredName[0] == null) {
								return;
							}
							try {
								// The new workspace gets an empty description and is built from
								// the selected component state.
								final IWorkspace newWorkspace = manager.createWorkspace(owner, desiredName[0], "", selectedState, progress.newChild(75)).getResolvedWorkspace(); //$NON-NLS-1$
								
								// Activation and opening the editor are UI work, posted without
								// making the job wait.
								display.asyncExec(new Runnable() {
						
									@Override
									public void run() {
										FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(newWorkspace);
										IWorkbenchPage page = JFaceUtils.getWorkbenchPage();				
										// With no workbench page, the workspace is still created
										// and activated; only the editor is skipped.
										if (page != null) {
											TeamPlaceEditorInput input = TeamPlaceEditorInput.newForEdit(AbstractPlaceWrapper.newWrapper(newWorkspace));
											TeamPlacePart2.open(page, input);
										}
									}
								});								
							} catch (final TeamRepositoryException e) {
								display.asyncExec(new Runnable(){
									@Override
									public void run() {
										MessageDialog.openError(getWorkbenchPartSite().getShell(), Messages.CreateWorkspace_title, e.getMessage());
									}
								});
							}							
						}						
					});		
		}
		else{
			throw new IllegalArgumentException();
		}
	}
}
