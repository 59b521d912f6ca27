/*
 * Answers workspace-update dilemmas for the UI by showing dialogs on the shell of a UIContext.
 * Out-of-sync, backup and commit questions are handed to WarnOutOfSync and WarnCommitUser objects
 * built once in the constructor with the same title. Several dilemmas defer to the base class, and
 * added or removed components are accepted with 0. Disconnected components and unchecked-in
 * changes block the calling thread on a dialog and turn the answer into a return code. A gap is
 * answered with 0 at once while a UI job shows the accept-failed part later.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.dialogs.MessageDialogWithToggleBoolean;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnCommitUser;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.progress.UIJob;

public class WarnWorkspaceUpdate extends WorkspaceUpdateDilemmaHandler {
	
	private final WarnOutOfSync warnOutOfSync;
	private final WarnCommitUser warnCommitUser;
	private final UIContext context;
	/**
	 * These three texts are the message and the first two button labels of the
	 * unchecked-in-changes dialog; the third label is fixed.
	 */
	private String uncheckedInChangesMsg;
	private String checkinAndAcceptButtonMsg;
	private String acceptButtonMsg;
			
	public WarnWorkspaceUpdate(UIContext context, String title, String uncheckedInChangesMsg, String checkinAndAcceptButtonMsg, String acceptButtonMsg) {
		this.context = context;
		this.warnOutOfSync = new WarnOutOfSync(context.getShell(), title);
		this.warnCommitUser = new WarnCommitUser(context.getShell(), title);
		this.uncheckedInChangesMsg = uncheckedInChangesMsg;
		this.checkinAndAcceptButtonMsg = checkinAndAcceptButtonMsg;
		this.acceptButtonMsg = acceptButtonMsg;
	}
	
	public WarnWorkspaceUpdate(UIContext context, String title) {
		// Uses the default message and button texts from Messages.
		this(context, title, Messages.PreferencesListener_11, Messages.PreferencesListener_12, Messages.PreferencesListener_13);
	}

	@Override
	public int activeChangeSets(IWorkspaceConnection workspace,
			Collection<IChangeSetHandle> activeChangeSets) {
		return super.activeChangeSets(workspace, activeChangeSets);
	}

	@Override
	public int activeChangeSetsOverlap(IWorkspaceConnection workspace,
			Collection<? extends IChangeSetHandle> activeChangeSets) {
		return super.activeChangeSetsOverlap(workspace, activeChangeSets);
	}

	@Override
	public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
		// The backup handler is taken from this same object, so out-of-sync and backup questions
		// share one instance.
		return warnOutOfSync;
	}

	@Override
	public int componentReplacementCandidates(
			Collection<ConfigurationFacade> replaceConfigurations) {
		return super.componentReplacementCandidates(replaceConfigurations);
	}

	@Override
	public int componentsToBeAddedOrRemoved(
			Collection<ConfigurationFacade> added, Collection<ConfigurationFacade> removed) {
		return 0;
	}

	@Override
	public int disconnectedComponents(Collection<ConfigurationFacade> configurations) {
		// The preference key doubles as the toggle key passed to the dialog, so both refer to the
		// same stored setting.
		final IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
		boolean prompt = store.getBoolean("disconnectedComponents");
		// When the preference is false no dialog is shown and 0 is returned, the same code as
		// pressing OK.
		if (!prompt) {
			return 0;
		}
		// A one-element array carries the answer out of the anonymous Runnable, whose captured
		// locals must be final.
		final boolean[] result = new boolean[1];
		// syncExec runs the dialog on the display thread and blocks this caller until it closes,
		// so result[0] is set before the return.
		context.getDisplay().syncExec(new Runnable() {
			public void run() {
				MessageDialogWithToggle dialog = MessageDialogWithToggleBoolean.openOkCancelConfirm(context.getShell(),
						Messages.PreferencesListener_16, Messages.PreferencesListener_17,
						Messages.PreferencesListener_18, false, store, "disconnectedComponents");
				result[0] = dialog.getReturnCode() == IDialogConstants.OK_ID;
			}
		});
		// OK gives 0; cancel or any other close gives 1.
		return result[0] ? 0 : 1;
	}

	@Override
	public int gap(final IWorkspaceConnection workspace, final List<IChangeSetHandle> changeSetsWithGap, boolean handlingSuspended) {
		// The dialog runs in a scheduled UI job and this method returns 0 without waiting for the
		// user's choice.
		UIJob job = new UIJob(Messages.PreferencesListener_0) {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				Parts.openDialog(context.getShell(), new IPartResult() {
					public void setResult(Object result) {
						// The part's result is compared by identity with the APPLY_PATCH value;
						// any other result does nothing.
						if (result == AcceptFailedPart.APPLY_PATCH.getValue()) {
							ApplyAsPatchAction.applyAsPatch(context, workspace, changeSetsWithGap);
						}
					}
				}, AcceptFailedPart.acceptFailedGapsPart());
				return Status.OK_STATUS;
			}
		};
		job.schedule();		
		return 0;
	}

	@Override
	public CommitDilemmaHandler getCommitDilemmaHandler() {
		return warnCommitUser;
	}

	@Override
	public int staleData(IWorkspaceConnection workspaceConnection,
			IWorkspaceConnection sourceWorkspaceConnection) {
		return super.staleData(workspaceConnection, sourceWorkspaceConnection);
	}

	@Override
	public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
		// Waits first if needed before the blocking dialog is shown.
		DialogUtil.pauseIfNeededBeforeShowingDialog();
		int code = JFaceUtils.showMessageButtonsBlocking(Messages.PreferencesListener_10, uncheckedInChangesMsg,
				new String[] {checkinAndAcceptButtonMsg, acceptButtonMsg, Messages.PreferencesListener_14},
				MessageDialog.WARNING, 0); // first button is the default
		// The second button maps to 3; the third button and -1 map to 1; the first button, also
		// the default, maps to 0.
		if (code == 1) return 3;
		if (code == -1 || code == 2) return 1;
		return 0;
	}

	@Override
	public BackupDilemmaHandler getBackupDilemmaHandler(){
		return warnOutOfSync.getBackupDilemmaHandler();
	}
}
