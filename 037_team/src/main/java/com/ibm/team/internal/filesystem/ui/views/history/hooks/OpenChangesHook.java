package com.ibm.team.internal.filesystem.ui.views.history.hooks;

import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.ce.ChangeSummaryView;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeHistorySyncReportInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeSetInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.StructuralChangesViewInput;
import com.ibm.team.internal.filesystem.ui.web.common.AbstractRichClientHook;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.internal.filesystem.ui.web.common.SimpleJSONdeSerializer;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.WorkspaceManager;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * A hook that takes in a list of WorkspaceComponentState operations and a 
 * list of ChangeSetHandles and opens the Change Explorer, Change Sumamry View,
 * or does and Open Changes operation on the given change sets.
 * Defines function {@value #NAME}.
 * It takes a single argument: a JSON object containing
 * five fields:
 * <ul>
 * <li>{@value #FIELD_SELECTED_OPERATIONS} List of chosen operations of type WorkspaceComponentState. May be empty. If multiple operations then a diff is done on them</li>
 * <li>{@value #FIELD_SELECTED_CHANGESETS} List of chosen change sets of type IChangeSetHandle. May be empty. If nothing else then Open Changes operation is done on them.</li>
 * <li>{@value #FIELD_CONTAINING_WORKSPACE} The workspace containing the change sets.</li>
 * <li>{@value #FIELD_VIEW_ID} The view to open before showing the changes.</li>
 * <li>{@value #FIELD_COMPONENT_IDS}  List of components to be compared.  This is an optional parameter.</li>
 * </ul>
 */
public class OpenChangesHook extends AbstractRichClientHook {

	/**
	 * Name of the hook function {@value #NAME}
	 */
	public static final String NAME = "openChanges"; //$NON-NLS-1$
	/**
	 * Name of the field of the JSON object argument that contains the list of
	 * workspace component states (if any).
	 */
	private static final String FIELD_SELECTED_OPERATIONS = "selectedOperations"; //$NON-NLS-1$
	/**
	 * Name of the field of the JSON object argument that contains
	 * the list of changeSets (if any).
	 */
	private static final String FIELD_SELECTED_CHANGESETS = "selectedChangesets"; //$NON-NLS-1$
	/**
	 * Name of the field of the JSON object argument that contains the workspace 
	 * containing the change sets (if any).
	 * Optional.
	 */
	private static final String FIELD_CONTAINING_WORKSPACE = "containingWorkspace"; //$NON-NLS-1$
	
	/**
	 * Name of the field of the JSON object argument that contains the id of the view to open.
	 * Required.
	 */
	private static final String FIELD_VIEW_ID = "viewID"; //$NON-NLS-1$
	
	/**
	 * Optional. Passed unchanged to every history comparison.
	 */
	private static final String FIELD_COMPONENT_IDS = "componentIds"; //$NON-NLS-1$

	/**
	 * The only accepted values of the view id field. Any other value makes the display runnable or
	 * the compare operation throw IllegalArgumentException.
	 */
	private static final String CONSTANT_VIEW_CHANGE_EXPLORER = "changeExplorer"; //$NON-NLS-1$
	private static final String CONSTANT_VIEW_CHANGE_SUMMARY = "changeSummary"; //$NON-NLS-1$

	/**
	 * Creates a new OpenChangesHook. 
	 * @param repo The team repository the history belogs to.
	 * @param site The workbench part site to use when display windows.
	 * @param operationRunner  The IOperationRunner to use to run long running operations
	 */
	public OpenChangesHook(ITeamRepository repo,
			IWorkbenchPartSite site, IOperationRunner operationRunner) {
		super(repo, site, operationRunner);
	}

	/**
	 * The three list and view fields must be non-null, or IllegalArgumentException is thrown.
	 * Operations take priority: if any are given, their histories are compared and the selected
	 * change sets are merged in. Otherwise the change sets alone are opened. If both lists are
	 * empty, nothing is queued and no error is raised.
	 */
	@Override
	public void run(EmbeddedBrowser browser, String name,
			EmbeddedBrowser.BrowserArguments callArgs,
			EmbeddedBrowser.EmbeddedFunctionCallback callback) {
		JSONObject jsonArgs = callArgs.getUntyped(0, null);
		final List<WorkspaceComponentState> selectedOperations = (List<WorkspaceComponentState>)
				SimpleJSONdeSerializer.getField(FIELD_SELECTED_OPERATIONS, jsonArgs, getRepository());
		final List<IChangeSetHandle> selectedChangeSets = (List<IChangeSetHandle>)
				SimpleJSONdeSerializer.getField(FIELD_SELECTED_CHANGESETS, jsonArgs, getRepository());
		final String viewID = (String)
				SimpleJSONdeSerializer.getField(FIELD_VIEW_ID, jsonArgs, getRepository());
		final List<IComponentHandle> components = (List<IComponentHandle>)
				SimpleJSONdeSerializer.getField(FIELD_COMPONENT_IDS, jsonArgs, getRepository());
		final IWorkspaceHandle containingWorkspace = (IWorkspaceHandle)
				SimpleJSONdeSerializer.getField(FIELD_CONTAINING_WORKSPACE, jsonArgs, getRepository());

		if(selectedOperations != null && selectedChangeSets != null && viewID != null){
			RepositoryOperation repositoryOperation = null;
			if(!selectedOperations.isEmpty()){
				repositoryOperation = getCompareHistoryOperation(viewID, selectedOperations, selectedChangeSets, components);
			}
			else if(!selectedChangeSets.isEmpty()){
				repositoryOperation = getOpenChangesOperation(viewID, selectedChangeSets, containingWorkspace);
			}
			// Null only when both lists were empty.
			if(repositoryOperation!= null){
				getOperationRunner().enqueue(Messages.OpenChangeExplorerHook_JOB_NAME,
						repositoryOperation);
			}
		}
		else{
			throw new IllegalArgumentException();
		}
	}

	private RepositoryOperation getOpenChangesOperation(final String viewID, final List<IChangeSetHandle> selectedChangeSets, final IWorkspaceHandle containingWorkspace) {
		return new RepositoryOperation(getRepository()){
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				// Half the progress goes to checking change set states. If the user declines the
				// warning, nothing is opened.
				boolean shouldProceed = warnIfNotCurrent(viewID, selectedChangeSets, progress.newChild(50));
				if (shouldProceed) {
					SnapshotId snapshotID = WorkspaceId.create(getRepository(), containingWorkspace);
					final StructuralChangesViewInput changeSetInput = new ChangeSetInput(snapshotID, selectedChangeSets);
					Display display = PlatformUI.getWorkbench().getDisplay();
					final Runnable displayRunnable = getDisplayRunnable(viewID, snapshotID, changeSetInput, selectedChangeSets);
					if (display != null && !display.isDisposed())
						display.asyncExec(displayRunnable);
				}

			}
		};	
	}

	/**
	 * @return true iff we are still allowed to proceed
	 * @throws TeamRepositoryException 
	 */
	private boolean warnIfNotCurrent(String viewID, List<IChangeSetHandle> handles, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ITeamRepository repository = getRepository();
		// Keyed by item id, so several handles to the same change set share one locator. Handles
		// without a state id are left out because they already resolve to the current state.
		Map<UUID, ItemLocator<IChangeSet>> changeSetLocators = new HashMap();
		for(IChangeSetHandle handle : handles){
			if (handle.hasStateId()){
				ItemLocator<IChangeSet> changeSetLocator = ItemLocator.create(repository, handle);
				changeSetLocators.put(handle.getItemId(), changeSetLocator);
			}
		}

		boolean shouldWarn = false;
		// One batched fetch returns the current state of every change set that has a state id.
		Map<ItemLocator<IChangeSet>, IChangeSet> currents = ItemFetcher.fetchCurrents(changeSetLocators.values(), false, monitor);
		for(IChangeSetHandle handle : handles){
			if(!handle.hasStateId()){
				//Has no state id so we automatically get the current one anyway. So continue
				continue;
			}
			ItemLocator<IChangeSet> locator = changeSetLocators.get(handle.getItemId());
			IChangeSet changeSet = currents.get(locator);
			// A single handle whose recorded state differs from the current one is enough to warn,
			// so the loop stops at the first mismatch.
			if(!changeSet.sameStateId(handle)){
				shouldWarn = true;
				break;
			}
		}
		
		if(shouldWarn){
			String[] buttons = new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL};
			String message = (viewID.equals(CONSTANT_VIEW_CHANGE_EXPLORER)) ?
				Messages.OpenChanges_ChangeSetStatesWarning_ChangeExplorer :
				Messages.OpenChanges_ChangeSetStatesWarning_ChangeSummary;
			// Button index 0 is OK. Only that choice proceeds; Cancel or any other return value
			// stops the open.
			if (JFaceUtils.showMessageButtonsBlocking(Messages.OpenChanges_ChangeSetStatesTitle, message, buttons, MessageDialog.WARNING, 0) == 0) {
				return true;
			}else {
				return false;
			}
		}else{
			return true;
		}
	}

	/**
	 * The returned runnable runs on the UI thread. An unrecognised view id throws there, after all
	 * repository work is done.
	 */
	private Runnable getDisplayRunnable(final String viewID, final SnapshotId snapshot, final StructuralChangesViewInput input, final List<IChangeSetHandle> changeSets) {
		return new Runnable(){
			@Override
			public void run() {
				if(viewID.equals(CONSTANT_VIEW_CHANGE_EXPLORER)){
						IWorkbenchPage page = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow().getActivePage();
						ChangesViewConverter.openChangeExplorer(page, input);
				}
				else if(viewID.equals(CONSTANT_VIEW_CHANGE_SUMMARY)){
					ChangeSummaryView.open(snapshot, changeSets);
				}
				else{
					throw new IllegalArgumentException();
				}
			}
		};
	}

	private RepositoryOperation getCompareHistoryOperation(final String viewID, final List<WorkspaceComponentState> selectedOperations, final List<IChangeSetHandle> selectedChangeSets, final List<IComponentHandle> components) {
		return new RepositoryOperation(getRepository()){
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				//Create the structural changes if there is something to compare
				WorkspaceManager manager = (WorkspaceManager)
						SCMPlatform.getWorkspaceManager(getRepository());
				// run only builds this operation for a non-empty list, so get(0) is always valid.
				// The first operation gives snapshot1. The second, if present, gives snapshot2;
				// otherwise an empty id is used. Operations beyond the second are still compared
				// but supply no snapshot.
				SnapshotId snapshot1 = SnapshotId.getSnapshotId((IHistoryReference) selectedOperations.get(0), getRepository());
				SnapshotId snapshot2 = (selectedOperations.size() > 1) ?
						SnapshotId.getSnapshotId((IHistoryReference) selectedOperations.get(1), getRepository()) : SnapshotId.createEmptyId(getRepository());
						// Extra comparison flag bits only when a single operation is shown in the Change Explorer
						int compareFlags = 128;
						if(selectedOperations.size() == 1 && viewID.equals(CONSTANT_VIEW_CHANGE_EXPLORER))
							compareFlags = compareFlags | 7;
						Set<UUID> changeSetUUIDS = new HashSet();   
						List<IChangeSetHandle> changeSets = null;
						// A change set list is built for the Change Summary, when change sets were
						// selected, or when several operations are compared. Otherwise it stays
						// null, and the Change Explorer shows the sync report instead. The
						// selected handles come first, deduplicated by item id.
						if (viewID.equals(CONSTANT_VIEW_CHANGE_SUMMARY) || !selectedChangeSets.isEmpty() || selectedOperations.size() > 1){
							changeSets = new ArrayList<IChangeSetHandle>();
							for(IChangeSetHandle handle : selectedChangeSets){
								if(changeSetUUIDS.add(handle.getItemId())){
									changeSets.add(handle);
								}
							}
						}

						IChangeHistorySyncReport report = null;
						// 80 ticks are split evenly between operations. For example, 3 operations
						// get 26 each, 78 in total. The list size is at least 1, so this never
						// divides by zero.
						int work = 80 / selectedOperations.size();
						for(WorkspaceComponentState state : selectedOperations){
							// Each state is compared against a null remote reference. Only the
							// last report is kept for the report-based input. The outgoing change
							// sets of every report are appended, skipping ids already in the list.
							report = manager.compareHistories(state, null , compareFlags, components, progress.newChild(work));
							if(changeSets != null){
								for(IChangeSetHandle handle : report.outgoingChangeSets()){
									if(changeSetUUIDS.add(handle.getItemId())){
										changeSets.add(handle);
									}
								}
							}
						}

						final StructuralChangesViewInput input;
						if (viewID.equals(CONSTANT_VIEW_CHANGE_EXPLORER)){
							if (changeSets != null)
								input = new ChangeSetInput(snapshot1, changeSets);
							else if (snapshot2 != null)
								input = new ChangeHistorySyncReportInput(report, snapshot2, snapshot1);
							else
								input = new ChangeHistorySyncReportInput(report, snapshot1);
						}
						else if (viewID.equals(CONSTANT_VIEW_CHANGE_SUMMARY)){
							// changeSets is never null here, because the Change Summary view
							// always forces the list to be built.
							input = new ChangeSetInput(snapshot1, changeSets);
						} else {
							throw new IllegalArgumentException();
						}


						Display display = PlatformUI.getWorkbench().getDisplay();
						if (display != null && !display.isDisposed()) {
							// The same change set list is handed to the runnable. It may be null
							// for a single-operation Change Explorer, but only the Change Summary
							// branch reads it.
							final Runnable displayRunnable = getDisplayRunnable(viewID, snapshot1, input, changeSets);	
							display.asyncExec(displayRunnable);
						}
			}
		};
	}
}
