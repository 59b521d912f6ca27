/*
 * Lets the user lock the selected files or folders in one or more streams chosen in a dialog. run
 * first requires the selection to span exactly one workspace. It then uses runOnSelection to
 * collect the streams that workspace can reach, preselects its deliver targets and shows a
 * LockDialog on the display thread. Each stream the user picks is turned into a workspace
 * connection and handed to a LockOperationVisitor. The visitor queues one lock per selected
 * versionable per target stream and then runs the whole operation once. newLockOperationVisitor is
 * the hook that decides which visitor class is used.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.operations.ILockOperation;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.lock.LockDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.lock.LockDialogInput;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.lock.LockDialogResult;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.LockConfirmationHandlerForVersionable;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LockAction extends CommonAction {

	/**
	 * Carries the source workspace connection and the list of target stream connections, both
	 * fixed at construction, into the walk over the selection.
	 */
	public static class LockOperationVisitor  {
		
		private IWorkspaceConnection sourceConnection;
		private List<IWorkspaceConnection> lockTargetConnections;

		public LockOperationVisitor(IWorkspaceConnection sourceConnection,
				List<IWorkspaceConnection> lockTargetConnections) {
			this.sourceConnection = sourceConnection;
			this.lockTargetConnections = lockTargetConnections;
		}
		
		protected IWorkspaceConnection getSourceWorkspaceConnection() {
			return sourceConnection;
		}
		protected List<IWorkspaceConnection> getWorkspaceConnections() {
			return lockTargetConnections;
		}

		/**
		 * Progress is split 1 unit for walking the selection and 99 for running the operation, and
		 * each element gets 50 units for its share and 50 for its versionable. Null elements,
		 * elements that don't adapt to IShareable and shareables with no versionable are skipped.
		 * For example, 3 files and 2 target streams queue 6 lock requests before the single run.
		 * The returned status is always OK; failures leave as exceptions.
		 */
		public IStatus visitAndRun(Object[] selection, UIContext context, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			ILockOperation op = IOperationFactory.instance.getLockOperation(new LockConfirmationHandlerForVersionable());
			
			// The single unit is divided among the elements, so an empty selection queues nothing
			// and only the run step does work.
			SubMonitor iter = progress.newChild(1).setWorkRemaining(selection.length);
			for (Object o: selection) {
				SubMonitor iterMon = iter.newChild(1).setWorkRemaining(100);
				if (o != null) {
					if (Adapters.hasAdapter(o, IShareable.class)) {
						IShareable shareable = (IShareable) Adapters.getAdapter(o, IShareable.class);
						if (shareable != null) {
							IShare share = shareable.getShare(iterMon.newChild(50));
							IVersionableHandle vh = shareable.getVersionable(iterMon.newChild(50));
							if (vh != null) {
								for (IWorkspaceConnection lockTargetConnection : getWorkspaceConnections()) {
									// Every lock request names the component from the share's
									// sharing descriptor, so versionables from different
									// components each carry their own component.
									op.lock(sourceConnection, lockTargetConnection, share.getSharingDescriptor().getComponent(), vh);
								}
							}
						}
					}
				}
			}
			// Runs only after all requests are queued, so the confirmation handler and server
			// round trip deal with the whole batch at once.
			op.run(progress.newChild(99));
			return Status.OK_STATUS;
		}
	}

	@Override
	protected String getOperationName() {
		return Messages.LockAction_0;
	}
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Keying by item id collapses several handles to the same workspace into one entry; two or
		// more distinct workspaces, or none, end the action with an error message before any work
		// starts.
		List<IWorkspaceHandle> workspaceListFromSelection = getWorkspaceListFromSelection(selection);
		Map<UUID, IWorkspaceHandle> wsHandleMap = new HashMap<UUID, IWorkspaceHandle>();
		for (IWorkspaceHandle workspaceHandle : workspaceListFromSelection) {
			wsHandleMap.put(workspaceHandle.getItemId(), workspaceHandle);
		}
		if (wsHandleMap.size() > 1) {
			JFaceUtils.showMessage(Messages.LockAction_1, Messages.LockAction_2, SWT.ICON_ERROR);
			return;
		} else if (wsHandleMap.size() == 0) {
			JFaceUtils.showMessage(Messages.LockAction_1, Messages.LockAction_5, SWT.ICON_ERROR);
			return;
		}

		runOnSelection(selection, new TeamPlaceRunnable() {
			public IStatus run(final IWorkspaceConnection teamPlace, Object[] selection, IProgressMonitor progress) throws TeamRepositoryException, FileSystemException { 
				final ITeamRepository repo = teamPlace.teamRepository();
				
				// initialShown lists the streams the dialog offers, and initialSelection lists
				// those it starts with checked.
				List<IWorkspaceConnection> initialShown = new ArrayList<IWorkspaceConnection>();
				List<IWorkspaceHandle> initialSelection = new ArrayList<IWorkspaceHandle>();
				IWorkspaceHandle firstInitialSelection = null;

				// Only collaborations that are streams are offered; null entries and plain
				// workspaces are dropped.
				IWorkspaceConnection[] allCollaborations = FlowTableUtil.getAllAccessibleCollaborations(teamPlace, IRepositoryResolver.EXISTING_SHARED, progress);
				for (int k = 0; k < allCollaborations.length; k++) {
					IWorkspaceConnection workspaceConnection = allCollaborations[k];
					if (workspaceConnection != null) {
						if (workspaceConnection.isStream()) {
							initialShown.add(workspaceConnection);
						}
					}
				}

				// Counts how many preselected streams to expect: 1 for the current deliver flow,
				// plus 1 if the default flow differs from it. With no current deliver flow the
				// count stays 0.
				int initialSelectionCount = 0;
				IFlowEntry currentDeliverFlow = teamPlace.getFlowTable().getCurrentDeliverFlow();
				IWorkspaceHandle deliverFlowHandle = null;
				if (currentDeliverFlow != null) {
					deliverFlowHandle = (IWorkspaceHandle) currentDeliverFlow.getFlowNode();
					initialSelectionCount++;
				}
				IFlowEntry defaultDeliverFlow = teamPlace.getFlowTable().getDefaultDeliverFlow();
				IWorkspaceHandle defaultFlowHandle = null;
				if (defaultDeliverFlow != null) {
					defaultFlowHandle = (IWorkspaceHandle) defaultDeliverFlow.getFlowNode();
					if (deliverFlowHandle != null && !deliverFlowHandle.sameItemId(defaultFlowHandle)) {
						initialSelectionCount++;
					}
				}
				// Second pass over the streams: it remembers the first stream as a fallback and
				// picks those matching the current or default flow. It stops once the expected
				// count is reached. When the count is 0 it stops after the first stream.
				for (int k = 0; k < allCollaborations.length; k++) {
					IWorkspaceConnection workspaceConnection = allCollaborations[k];
					if (workspaceConnection != null) {
						if (workspaceConnection.isStream()) {
							IWorkspace workspace = workspaceConnection.getResolvedWorkspace();
							if (firstInitialSelection == null) {
								firstInitialSelection = workspace;
							}
							if (deliverFlowHandle != null && deliverFlowHandle.sameItemId(workspace)) {
								initialSelection.add(workspace);
							} else if (defaultFlowHandle != null && defaultFlowHandle.sameItemId(workspace)) {
								initialSelection.add(workspace);
							}
							if (initialSelectionCount == initialSelection.size()) {
								break;
							}
						}
					}
				}
				// If no flow target matched, the first stream is checked so the dialog never opens
				// with nothing selected while streams exist.
				if (initialSelection.isEmpty() && firstInitialSelection != null) {
					initialSelection.add(firstInitialSelection);
				}
				
				// One-element array so the Runnable can hand the dialog result back; syncExec
				// blocks this job until the dialog code finishes, and a null entry means cancelled
				// or closed.
				final LockDialogResult[] result = new LockDialogResult[] { null };
				getContext().getDisplay().syncExec(new Runnable() {
					
					public void run() {
						// The fourth argument is true only for an exact LockAction instance, so a
						// subclass gets false.
						LockDialogInput input = new LockDialogInput(repo, initialShown, initialSelection, LockAction.this.getClass() == LockAction.class, null);
						LockDialog dialog = new LockDialog(getContext().getShell(), input);
						if (dialog.open() == Window.OK) {
							String message;
							String title;
							if(input.isLock()) {
								message = Messages.LockStreamsMessage;
								title = Messages.LockStreamsTitle;
							} else {
								message = Messages.UnlockStreamsMessage;
								title = Messages.UnlockStreamsTitle;
							}
							boolean canceled = false;
							IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
							// The extra confirmation appears only for more than one stream and
							// while the preference is on; its toggle is bound to the same
							// preference key.
							int numberOfStreams = dialog.getResult().getStreams().size();
							if (numberOfStreams > 1) {
								boolean prompt = store.getBoolean("pref_prompt_streams_lock_unlock_dialog");
								if (prompt) {
									MessageDialogWithToggle dialogOkCancel = MessageDialogWithToggle.openOkCancelConfirm(getContext().getShell(),
											title, NLS.bind(message, numberOfStreams),
											Messages.LockUnlockStreamsDontShow, false,
											store,
											"pref_prompt_streams_lock_unlock_dialog");
									if (dialogOkCancel.getReturnCode() == IDialogConstants.CANCEL_ID) {
										canceled = true;
									}
								}
								
							}
							if (canceled) {
								result[0] = null;
							} else {
								result[0] = dialog.getResult();
							}
						}
					}
					
				});
				// Both a dialog closed without OK and a declined confirmation end here without
				// touching the repository.
				if (result[0] == null) {
					return Status.CANCEL_STATUS;
				}

				// Progress is split 1 unit for resolving the chosen streams to connections and 99
				// for the visitor.
				SubMonitor sub = SubMonitor.convert(progress, 100);
				List<IWorkspaceConnection> lockTargetConnections = new ArrayList<IWorkspaceConnection>();

				List<AbstractPlaceWrapper> targetStreams = result[0].getStreams();
				SubMonitor iter = sub.newChild(1).setWorkRemaining(targetStreams.size());
				for (AbstractPlaceWrapper stream : targetStreams) {
					IWorkspaceConnection lockTargetConnection = stream.getWorkspaceConnection(iter.newChild(1));
					lockTargetConnections.add(lockTargetConnection);
				}
				LockOperationVisitor lockVisitor = newLockOperationVisitor(teamPlace, lockTargetConnections);
				return lockVisitor.visitAndRun(selection, getContext(), sub.newChild(99));
			}

		});
	}
	
	/**
	 * Factory hook so a subclass can supply its own visitor, for example one built on different
	 * connections, without changing run.
	 */
	public LockOperationVisitor newLockOperationVisitor(IWorkspaceConnection sourceConnection,
			List<IWorkspaceConnection> connections) {
		return new LockOperationVisitor(sourceConnection, connections);
	}
}
