/*
 * Renames one selected shared project or folder in the repository workspace, then updates the
 * local copy to match. run checks that the selection yields exactly one shareable and asks for a
 * new name, then passes the work to runOnSelection as a runnable that receives a workspace
 * connection. That runnable groups the shareables by owning component and verifies their shares
 * are in sync. For each component it then renames the root items through working copies, commits
 * them to the current or a new change set, and updates local shares while ignoring sync state.
 * selectionChanged enables the action only for a one-element structured selection.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.operations.UpdateOperation;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.IVerifyInSyncOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RenameProjectAction extends CommonAction {

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (selection == null || selection.isEmpty()) {
			return;
		}
		IShareable[] shareables = extractShareables(selection.toArray());
		// Zero or several shareables get a warning instead of the rename dialog; for example, two
		// selected projects give a length of 2 and stop here.
		if (shareables.length != 1) {
			final String title = Messages.RenameProjectAction_RenameDialogTitle;
			final String message = Messages.RenameProjectAction_CannotRenameDialogMessage;
			MessageDialog.openWarning(shell, title, message);
			return;
		}

		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IShareable shareable = shareables[0];
		final String oldName = shareable.getLocalPath().getName();
		// isProject only chooses between the project and the folder change-set message further
		// down.
		boolean isProject= ((IResource)shareable.getAdapter(IResource.class)).getType() == IResource.PROJECT;

		String title = Messages.RenameProjectAction_RenameProjectDialogTitle;
		String message = Messages.RenameProjectAction_NewNameLabel;
		InputDialog input = new InputDialog(shell, title, message, oldName, new IInputValidator() {

			@Override
			public String isValid(String newText) {
				// Names are always validated as project names, even for a folder; a non-null
				// return disables OK and shows the status message.
				IStatus nameStatus = workspace.validateName(newText, IResource.PROJECT);
				if (!nameStatus.isOK()) {
					return nameStatus.getMessage();
				}
				return null;
			}});

		// A one-element array lets the anonymous runnable read the name; it stays null when the
		// dialog is cancelled, which ends the action just below.
		final String[] desiredName = new String[1];
		if (input.open() == InputDialog.OK) {
			desiredName[0] = input.getValue();
		}
		if (desiredName[0] == null) {
			return;
		}

		runOnSelection(selection, new ITeamPlaceRunnable() {

			@Override
			public IStatus run(IWorkspaceConnection teamPlace, Object[] selection, IProgressMonitor monitor) {
				// The runnable extracts shareables again from the selection it is given, so the
				// grouping and counts below use this array.
				IShareable[] shareables = extractShareables(selection);
				// Of 100 units, one each goes to partitioning, collecting shares and verifying;
				// the remainder is later reset to one unit per shareable.
				SubMonitor progress = SubMonitor.convert(monitor, 100);

				// Partition the shareables by owning component
				Map shareablesByComponent;
				try {
					shareablesByComponent = partitionByComponent(shareables, progress.newChild(1));
				} catch (FileSystemException e) {
					throw TempHelper.throwEx(e);
				}

				// Check that the shares to rename are in sync before changing them
				CommitDilemmaHandler problemHandler= new WarnCommitUser(shell, getOperationName());
				// Keying by share path means a share reached from several shareables is verified
				// only once.
				HashMap<String, IShare> toVerify= new HashMap<String, IShare>();
				SubMonitor subProgress= progress.newChild(1).setWorkRemaining(shareables.length);
				for (Iterator it= shareablesByComponent.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry entry= (Map.Entry)it.next();
					IShareable[] toRename= (IShareable[])entry.getValue();
					try {
						for (int j= 0; j < toRename.length; j++) {
							IShare share= toRename[j].getShare(subProgress.newChild(1));
							if (share != null) {
								toVerify.put(share.getPath().toString(), share);
							}
						}
					} catch (FileSystemException e) {
						TempHelper.throwEx(e);
					}
				}
				try {
					// The check uses the WarnCommitUser out-of-sync handler; any failure returns
					// an error status before anything is renamed.
					IVerifyInSyncOperation verifyOp= IOperationFactory.instance.getVerifyInSyncOperation(problemHandler.getOutOfSyncDilemmaHandler());
					verifyOp.addToVerify(teamPlace, toVerify.values());
					verifyOp.run(progress.newChild(1));
				} catch (FileSystemException e) {
					return StatusUtil.newStatus(this, e);
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus(this, e);
				}

				// This handler is for the update after the commit. It ignores every out-of-sync
				// share and answers 0, so the update is not held up by sync state that was already
				// checked. Backup decisions still go to the WarnCommitUser handler.
				UpdateDilemmaHandler ignoreSyncs= new UpdateDilemmaHandler() {
					@Override
					public BackupDilemmaHandler getBackupDilemmaHandler() {
						return problemHandler.getBackupDilemmaHandler();
					}
					@Override
					public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
						return new OutOfSyncDilemmaHandler() {
							@Override
							public boolean willIgnoreAllSharesOutOfSync() {
								return true;
							}
							@Override
							public BackupDilemmaHandler getBackupDilemmaHandler() {
								return problemHandler.getBackupDilemmaHandler();
							}
							@Override
							public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
								// Shares out of sync are ignored
								return 0;
							}
						};
					}
				};

				// Process one component at a time
				progress.setWorkRemaining(shareables.length);
				for (Iterator it= shareablesByComponent.entrySet().iterator(); it.hasNext(); ) {
					Map.Entry entry= (Map.Entry)it.next();
					IComponentHandle component= (IComponentHandle)entry.getKey();
					IShareable[] toRename= (IShareable[])entry.getValue();
					// Each component gets work equal to its shareable count, split into 100: 5 for
					// share lookup, 15 for fetching and 15 for creating a change set. The rest is
					// reset to 65, giving 30 for the commit and 35 for the update.
					SubMonitor iterProgress= progress.newChild(toRename.length).setWorkRemaining(100);
					try {
						List<IVersionableHandle> versionables= new ArrayList<IVersionableHandle>(toRename.length);
						List<IShare> shares= new ArrayList<IShare>(toRename.length);
						SubMonitor subIterProgress= iterProgress.newChild(5).setWorkRemaining(toRename.length);
						for (int j= 0; j < toRename.length; j++) {
							IShare share= toRename[j].getShare(subIterProgress.newChild(1));
							shares.add(share);
							// The root versionable of each share's sharing descriptor is the item
							// that gets renamed.
							versionables.add(share.getSharingDescriptor().getRootVersionable());
						}
						
						// Make workspace changes to rename projects/folders
						List<IWorkspaceConnection.IConfigurationOp> configOps= new ArrayList<IWorkspaceConnection.IConfigurationOp>(toRename.length); 
						List<IVersionable> items= teamPlace.configuration(component).fetchCompleteItems(versionables, iterProgress.newChild(15));
						for (Iterator it2= items.iterator(); it2.hasNext(); ) {
							IVersionable itemToRename= (IVersionable)it2.next();
							// Null entries in the fetched list are skipped, so configOps can end
							// up shorter than toRename.
							if (itemToRename != null) {
								// The fetched item is left unchanged; its working copy takes the
								// new name, and a save op is queued for the commit. Every root in
								// the component receives the same name.
								itemToRename= (IVersionable)(itemToRename.getWorkingCopy());
								itemToRename.setName(desiredName[0]);
								configOps.add(teamPlace.configurationOpFactory().save(itemToRename));
							}
						}
						
						// Commit to current (or create new) change set and update the local shares to reflect the renames
						IChangeSetHandle changeSet= teamPlace.getCurrentChangeSet(component);
						// With no current change set, a new one is created whose message names the
						// old and new names.
						if (changeSet == null) {
							String message;
							if (isProject) {
								message= NLS.bind(Messages.RenameProjectAction_RenameProjectMessage, oldName, desiredName[0]);
							} else {
								message= NLS.bind(Messages.RenameProjectAction_RenameFolderMessage, oldName, desiredName[0]);
							}
							changeSet= teamPlace.createChangeSet(component, message, true, iterProgress.newChild(15));
						}
						// Resetting to 65 keeps the commit and update shares the same whether or
						// not the change-set branch used its 15 units.
						iterProgress.setWorkRemaining(65);
						IUpdateReport report= teamPlace.commit(changeSet, configOps, iterProgress.newChild(30));
						new UpdateOperation(teamPlace, Collections.singletonList(report), 3, ignoreSyncs, null).run(iterProgress.newChild(35));
					} catch (FileSystemException e) {
						return StatusUtil.newStatus(this, e);
					} catch (TeamRepositoryException e) {
						return StatusUtil.newStatus(this, e);
					}
				}

				// OK is returned only after every component has committed. An error returns at
				// once, and components already processed stay committed.
				return Status.OK_STATUS;
			}}
		);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ssel= (IStructuredSelection)selection;
			// Only the element count is checked here; run still warns when that element gives no
			// shareable.
			action.setEnabled(ssel.size() == 1);
		} else {
			action.setEnabled(false);
		}
	}

	@Override
	protected String getOperationName() {
		// This name is also the operation name passed to WarnCommitUser in the runnable.
		return Messages.RenameProjectAction_RenamingProjectInRepositoryJobName;
	}
}
