package com.ibm.team.internal.filesystem.ui.views.history.hooks;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangeHistorySyncReportInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.ChangesViewConverter;
import com.ibm.team.internal.filesystem.ui.web.common.AbstractRichClientHook;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.internal.filesystem.ui.web.common.SimpleJSONdeSerializer;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.WorkspaceManager;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Hook to run a comparison on two history references.
 * Defines function {@value #NAME}.
 * It takes a single argument: a JSON object containing
 * the fields:
 * <ul>
 * <li>{@value #FIELD_REMOTE_REFERENCE} The remote history reference.  May be <code>null</code>.</li>
 * <li>{@value #FIELD_LOCAL_REFERENCE} The local history reference.</li>
 * <li>{@value #FIELD_COMPONENT_IDS} The list of components to compare.  Optional.</li>
 * </ul>
 */
public class CompareHook extends AbstractRichClientHook{

	/**
	 * Name of the hook function {@value #NAME}
	 */
	public static final String NAME = "compareHistories"; //$NON-NLS-1$
	
	/**
	 * Name of the field of the JSON object argument that contains the local history reference.
	 */
	private static final String FIELD_LOCAL_REFERENCE = "localReference";
	/**
	 * Name of the field of the JSON object argument that contains the remote history reference.
	 */
	private static final String FIELD_REMOTE_REFERENCE = "remoteReference";

	/**
	 * Name of the field of the JSON object argument that contains the list of components to compare.
	 * Optional.
	 */
	private static final String FIELD_COMPONENT_IDS = "componentIds";

	/**
	 * Creates the hook.
	 * @param repo The team repository the history belogs to.
	 * @param site The workbench part site to use when display windows.
	 * @param operationRunner The IOperationRunner to use to run long running operations
	 */
	public CompareHook(ITeamRepository repo, IWorkbenchPartSite site, IOperationRunner operationRunner){
		super(repo, site, operationRunner);
	}

	/**
	 * Reads the arguments on the calling thread, rejects a call with no local reference, then
	 * queues the comparison on the operation runner so the repository work does not run on that
	 * thread. The Change Explorer is opened afterwards on the UI thread.
	 */
	@Override
	public void run(EmbeddedBrowser browser, String name,
			EmbeddedBrowser.BrowserArguments callArgs, EmbeddedBrowser.EmbeddedFunctionCallback callback) {
		JSONObject jsonArgs = callArgs.getUntyped(0, null);
		final IHistoryReference localReference = (IHistoryReference)
				SimpleJSONdeSerializer.getField(FIELD_LOCAL_REFERENCE, jsonArgs, getRepository());
		final IHistoryReference remoteReference = (IHistoryReference)
				SimpleJSONdeSerializer.getField(FIELD_REMOTE_REFERENCE, jsonArgs, getRepository());
		// Only the local reference is required. The remote reference and the component list are
		// passed on as null when absent.
		if(localReference == null){
			// Thrown before anything is queued, so a rejected call starts no job.
			throw new IllegalArgumentException();
		}

		final List<IComponentHandle> components = (List<IComponentHandle>)
				SimpleJSONdeSerializer.getField(FIELD_COMPONENT_IDS, jsonArgs, getRepository());

		getOperationRunner().enqueue(Messages.OpenChangeExplorerHook_JOB_NAME,
				new RepositoryOperation(getRepository()){
			@Override
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				WorkspaceManager manager = (WorkspaceManager)
						SCMPlatform.getWorkspaceManager(getRepository());
				// Comparison flag bits passed to compareHistories
				int flags = 135;
				// The remote reference and component list go to the comparison exactly as
				// deserialized, null included.
				IChangeHistorySyncReport report = manager.compareHistories(localReference,
						remoteReference,
						flags,
						components,
						monitor);
				SnapshotId local = getSnapshotId(getRepository(), localReference);
				SnapshotId remote = getSnapshotId(getRepository(), remoteReference);
				// The input takes the remote snapshot before the local one, the reverse of the
				// compareHistories argument order.
				final ChangeHistorySyncReportInput input = new ChangeHistorySyncReportInput(
						report, remote, local);
				// This runs on the runner's thread, so the view must be opened through the
				// display. Nothing is posted once the display is disposed.
				Display display = getWorkbenchPartSite().getShell().getDisplay();
				if(!display.isDisposed()){
					// Posting asynchronously lets the job finish without waiting for the view to
					// open.
					display.asyncExec(new Runnable(){
						@Override
						public void run() {
							IWorkbenchPage page = PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getActivePage();
							ChangesViewConverter.openChangeExplorer(page, input);
						}
					});
				}
			}
		});
	}

	private SnapshotId getSnapshotId(ITeamRepository repo, IHistoryReference reference) {
		return SnapshotId.getSnapshotId(reference, repo);
	}
}
