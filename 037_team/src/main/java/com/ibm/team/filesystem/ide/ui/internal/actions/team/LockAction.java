/*
 * Locks or unlocks the selected workspaces, components or files in one or more streams that the
 * user picks. The run method first makes sure the selection resolves to exactly one source
 * workspace. In the background it lists the streams reachable from that workspace and preselects
 * the current and default deliver targets. It then opens LockDialog on the UI thread, asks for
 * confirmation when several streams were chosen, and resolves the chosen streams to connections.
 * LockOperationVisitor queues one lock request for each selected item and each target stream, then
 * runs them all as one operation.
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
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This action will operate on workspace, component, file selections.
 * 
 * The workspaces which can be choosen are all accessible streams
 */
public class LockAction extends CommonAction {
	
	/**
	 * Holds the source workspace and the target streams for one run, and turns a raw selection
	 * into requests on a single lock operation.
	 */
	public static class LockOperationVisitor{
		
		/**
		 * The workspace the selection belongs to, passed as the source of every lock request.
		 */
		private IWorkspaceConnection sourceConnection;
		/**
		 * Streams the lock is applied in; each selected item is locked once in each of them.
		 */
		private List<IWorkspaceConnection> lockTargetConnections;

		public LockOperationVisitor(IWorkspaceConnection sourceConnection, List<IWorkspaceConnection> lockTargetConnections) {
			this.sourceConnection = sourceConnection;
			this.lockTargetConnections = lockTargetConnections;
		}
		
		protected IWorkspaceConnection getSourceWorkspaceConnection() {
			return this.sourceConnection;
		}
		
		protected List<IWorkspaceConnection> getWorkspaceConnections(){
			return this.lockTargetConnections;
		}
		
		/**
		 * Queues the requests and then runs the operation, so nothing is locked until all items
		 * are resolved. One unit of the 100 progress units covers setup and 99 cover the run.
		 * Items that are null or cannot adapt to IShareable are skipped without error. For
		 * example, 2 files and 3 target streams queue 6 lock calls.
		 */
		public IStatus visitAndRun(Object[] selection, UIContext context, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
			SubMonitor progress = SubMonitor.convert(monitor, 100);

			// A single operation gathers every request, so they all run together.
			ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(new WarnLockUser());
			
			// For each target in the selection (which is a list of workspaces, components, file [handles] )
			// setup the lock operation
			SubMonitor subProgress = progress.newChild(1).setWorkRemaining(selection.length);
			for(Object o : selection){
				// Each item gets its own 100 units, split evenly between resolving its share and
				// resolving its versionable.
				SubMonitor iterMon = subProgress.newChild(1).setWorkRemaining(100);
				if(o!=null && Adapters.hasAdapter(o, IShareable.class)){
					
					IShareable shareable = (IShareable)Adapters.getAdapter(o, IShareable.class);
					if(shareable!=null){
						IShare share =   shareable.getShare(iterMon.newChild(50));
						IVersionableHandle vh  = shareable.getVersionable(iterMon.newChild(50));
						
						for (IWorkspaceConnection lockTargetConnection : getWorkspaceConnections()) {
							// The component comes from the share's sharing descriptor, so items
							// from different components are locked under their own component.
							lockOperation.lock(this.sourceConnection, lockTargetConnection, share.getSharingDescriptor().getComponent(), vh);
						}
					}
				}
			}
			
			// Always returns OK once the run completes; failures come out as the declared
			// exceptions, not as an error status.
			lockOperation.run(progress.newChild(99));
			
			return Status.OK_STATUS;
		}

	}


	/**
	 * Title shown for the background job that runs this action.
	 */
	@Override
	protected String getOperationName() {
		return  Messages.LockAction_0;

	}

	/**
	 * Rejects the selection before any background work starts. It then hands the per-workspace
	 * work to runOnSelection, which supplies the workspace connection used as the lock source.
	 */
	@Override
	public void run(Shell shell, IWorkbenchPage page,
					IStructuredSelection selection) {
		List<IWorkspaceHandle> workspaceListFromSelection = getWorkspaceListFromSelection(selection);

		// Get unique sources
		Map<UUID, IWorkspaceHandle> handles = new HashMap<UUID, IWorkspaceHandle>();
		// Keying by item id merges handles to the same workspace, so selecting two files from one
		// workspace still counts as one source.
		for (IWorkspaceHandle handle : workspaceListFromSelection) {
			handles.put(handle.getItemId(), handle);
		}

        // Items from two or more different workspaces cannot share one source, so the action stops
        // with an info message.
        if(handles.size() > 1){
        	// Too many sources!
        	JFaceUtils.showMessage(Messages.LockAction_1, Messages.LockAction_2, IStatus.INFO);
        	return;
        }
        
        if(handles.size() == 0){
        	// there has to be at least one source workspace
        	JFaceUtils.showMessage(Messages.LockAction_1, Messages.LockAction_5, IStatus.INFO);
        	return;
        }
        
        
        
        // The runnable runs with progress and may block on the UI thread below. Returning
        // CANCEL_STATUS means the user backed out before anything was queued.
        runOnSelection(selection, new TeamPlaceRunnable(){

			@Override
			public IStatus run(IWorkspaceConnection teamPlace,
							   Object[] selection, IProgressMonitor progress)throws TeamRepositoryException, FileSystemException {
				final ITeamRepository repo = teamPlace.teamRepository();
				final List<IWorkspaceConnection> initialShown = new ArrayList<IWorkspaceConnection>();
				final List<IWorkspaceHandle> initialSelection;
				
				// Only existing shared collaborations are fetched; entries that are not streams
				// are filtered out next, because only streams are offered as lock targets.
				final IWorkspaceConnection[] allCollaborations = FlowTableUtil.getAllAccessibleCollaborations(teamPlace, 
						IRepositoryResolver.EXISTING_SHARED, progress);
				
				for (int i = 0; i < allCollaborations.length; i++) {
					IWorkspaceConnection workspaceConnection = allCollaborations[i];

					if(workspaceConnection != null && workspaceConnection.isStream() ){
						initialShown.add(workspaceConnection);
					}
				}
				
				// Counts how many distinct deliver targets should be preselected: one for the
				// current flow, plus one more when the default flow is a different workspace.
				int initialSelectionCount = 0;
				IFlowEntry currentDeliverFlow = teamPlace.getFlowTable().getCurrentDeliverFlow();
				IWorkspaceHandle deliverFlowHandle = null;
				if(currentDeliverFlow!=null){
					deliverFlowHandle = (IWorkspaceHandle)currentDeliverFlow.getFlowNode();
					initialSelectionCount++;
				}
				
				IFlowEntry defaultDeliverFlow = teamPlace.getFlowTable().getDefaultDeliverFlow();
				IWorkspaceHandle defaultFlowHandle = null;
				if(defaultDeliverFlow!=null){
					defaultFlowHandle = (IWorkspaceHandle)defaultDeliverFlow.getFlowNode();
					
					if(deliverFlowHandle!=null && !deliverFlowHandle.sameItemId(defaultFlowHandle)){
						// if they are not the same add one
						initialSelectionCount++;
					}
					
							
				}
				initialSelection = new ArrayList<IWorkspaceHandle>();
				IWorkspaceHandle firstInitialSelection = null;
				IWorkspaceConnection workspaceConnection;
				// Walks the streams in order to find the preselected ones and to remember the
				// first stream as a fallback. When no flow exists the count is 0, so the loop
				// stops after the first stream and the fallback below selects it.
				for (int i = 0; i < allCollaborations.length; i++) {
					workspaceConnection = allCollaborations[i];

					if(workspaceConnection != null){
						if(workspaceConnection.isStream()){
							IWorkspace workspace = (IWorkspace)workspaceConnection.getResolvedWorkspace();
							if(firstInitialSelection == null){
								firstInitialSelection = workspace;
							}
							// else-if keeps a stream that is both the current and the default
							// target from being added twice.
							if(deliverFlowHandle!=null && deliverFlowHandle.sameItemId(workspace)){
								initialSelection.add(workspace);
							}else if(defaultFlowHandle != null && defaultFlowHandle.sameItemId(workspace)){
								initialSelection.add(workspace);
							}
							
					        // if we found them all then break, we can quit now
							if(initialSelectionCount == initialSelection.size()){
								break;
							}
							
						}
					}
				}
				
				// Ensures the dialog opens with some stream selected whenever at least one stream
				// exists.
				if(initialSelection.isEmpty() && firstInitialSelection!=null){
					initialSelection.add(firstInitialSelection);
				}

				// One-element array so the UI-thread runnable can pass the dialog result back;
				// syncExec blocks until the runnable finishes, so the result is read only after
				// that.
				final LockDialogResult[] result = new LockDialogResult[1];
				getContext().getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						// The lock flag is true only when the runtime class is exactly LockAction,
						// so subclasses open the dialog with false.
						LockDialogInput input = new LockDialogInput(repo, initialShown, initialSelection,
								LockAction.this.getClass() == LockAction.class ? true : false, null);
						LockDialog dialog = new LockDialog(getContext().getShell(), input);

						if (dialog.open() == Dialog.OK) {
							
							String actionMessage;
							String actionTitle;

							// The dialog's lock flag decides whether the confirmation uses the
							// lock or the unlock wording.
							if (input.isLock()) {
								actionMessage = Messages.LockStreamsMessage; 
								actionTitle = Messages.LockStreamsTitle;
							} else {
								actionMessage = Messages.UnlockStreamsMessage;
								actionTitle = Messages.UnlockStreamsTitle;
							}
							
							boolean canceled = false;
							
							IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
							
							int numberOfStreams = dialog.getResult().getStreams().size();

							// Confirmation is asked only when more than one stream is chosen and
							// the preference is on. The toggle in the dialog is bound to the same
							// preference key.
							if (numberOfStreams > 1) {
								boolean prompt = store.getBoolean("pref_prompt_streams_lock_unlock_dialog");
								if (prompt) {
									MessageDialogWithToggle dialogOkCancel = MessageDialogWithToggle.openOkCancelConfirm(
											getContext().getShell(), 
											actionTitle, 
											NLS.bind(actionMessage, numberOfStreams),
											Messages.LockUnlockStreamsDontShow,
											false,
											store, "pref_prompt_streams_lock_unlock_dialog");
									
									// A return code of 1 is the JFace cancel button id, so
									// pressing Cancel drops the whole result.
									if(dialogOkCancel.getReturnCode() == 1){
										canceled = true;
									}
								}
							}

							if (canceled) {
								result[0] = null;
							} else{
								result[0] = dialog.getResult();
							}
							
						} 
					}
				});


				// Null here covers both a dialog closed without OK and a cancelled confirmation.
				if (result[0] == null) {
					return Status.CANCEL_STATUS;
				}
				
				SubMonitor sub = SubMonitor.convert(progress, 100);

				List<IWorkspaceConnection> lockTargetConnections = new ArrayList<IWorkspaceConnection>();
				List<AbstractPlaceWrapper> targetStreams = result[0].getStreams();
				
				// One of the 100 units covers resolving all chosen streams, one sub-unit for each
				// stream; the other 99 go to the visitor.
				SubMonitor iterSub = sub.newChild(1).setWorkRemaining(targetStreams.size());
				for (AbstractPlaceWrapper stream : targetStreams) {
					IWorkspaceConnection lockTargetConnection = stream.getWorkspaceConnection(iterSub.newChild(1));
					lockTargetConnections.add(lockTargetConnection);
				}
				
				LockOperationVisitor visitor = newLockOperationVisitor(
						teamPlace,
						lockTargetConnections
				);
				
				return visitor.visitAndRun(
						selection,
						getContext(),
						sub.newChild(99)
				);

			}

        });
        
	}

	/**
	 * Public factory for the visitor; a subclass can override it to supply a different visitor
	 * with the same source and targets.
	 */
	public LockOperationVisitor newLockOperationVisitor(IWorkspaceConnection sourceConnection, List<IWorkspaceConnection> connections){
		return new LockOperationVisitor(sourceConnection, connections);
	}
}
