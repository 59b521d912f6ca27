/*
 * Answers resume-operation dilemmas. Unchecked-in changes and stream locks are settled through
 * dialogs, which appear only while the workbench runs. Out-of-sync, backup and commit questions go
 * to three handlers built in the constructor around one shared backup handler. The shell given to
 * the constructor is kept for the lock dialogs, and the plugin preference store holds the
 * remembered answer for lock acquisition.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ResumeDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.lock.LockPreventsDeliverDialog;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IStreamLockReport;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WarnResumeUser extends ResumeDilemmaHandler {

    private WarnBackupUserWithConsole backupHandler;
    private WarnOutOfSync outOfSyncHandler;
    private WarnCommitUser commitHandler;
    private Shell shell;

    public WarnResumeUser(Shell shell, String title) {
        this.shell = shell;
        backupHandler = new WarnBackupUserWithConsole(shell, title);
        outOfSyncHandler = new WarnOutOfSync(shell, title, backupHandler);
        // The commit handler receives the same backup handler as the out-of-sync handler, so both
        // delegate backups to one object.
        commitHandler = new WarnCommitUser(shell, title, backupHandler);
    }

    public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
        return outOfSyncHandler;
    }

    public BackupDilemmaHandler getBackupDilemmaHandler() {
        return backupHandler;
    }

    public CommitDilemmaHandler getCommitDilemmaHandler() {
        return commitHandler;
    }

    public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
        // Result starts at 1, so without a running workbench, or when the dialog returns any code
        // but 0 or 1, the method returns 1 with no further change.
        int result = 1;
        if (PlatformUI.isWorkbenchRunning()) {
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            int code = JFaceUtils.showMessageButtonsBlocking(Messages.WarnResumeUser_0, Messages.WarnResumeUser_1, new String[] { Messages.WarnResumeUser_2,
                    Messages.WarnResumeUser_3, IDialogConstants.CANCEL_LABEL }, 4, 0);
            // Button index 0 maps to 0 and index 1 maps to 3, while cancel (index 2) keeps the
            // initial 1.
            switch (code) {
                case 0:
                    result = 0;
                    break;
                case 1:
                    result = 3;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    public int deletedContent(Collection<IShareable> contentDeleted) {
        return outOfSyncHandler.deletedContent(contentDeleted);
    }

    public void locksWereHeld(Map<IStreamLockReport, IWorkspaceConnection> locks) {
        // An empty lock map returns at once, so no dialog is ever shown with nothing to list.
        if (locks.isEmpty()) {
            return;
        }
        if (PlatformUI.isWorkbenchRunning()) {
            // Locks are grouped per contributor so that getLocksWereHeldMessage can build the
            // dialog text from those groups.
            Collection<LocksByContributor> locksByContributor = LocksByContributor.getLocks(locks);
            LockPreventsDeliverDialog locksWereHeldDialog = new LockPreventsDeliverDialog(shell, Messages.WarnDeliverUser_14, getLocksWereHeldMessage(locksByContributor),
                    Messages.WarnResumeUser_LOCKS_HELD_BY_OTHER_USERS, 8, locks, DetailsDialog.ButtonBar.OkDetails);
            locksWereHeldDialog.setDefaultButtonId(0);
            locksWereHeldDialog.initializeToggleButtonDontShowMeThisAgain(null, null);
            // The dialog is opened on the shell's display, and its result is not read, so this
            // method only informs.
            locksWereHeldDialog.open(shell.getDisplay());
        }
    }

    private static String getLocksWereHeldMessage(Collection<LocksByContributor> locksByContributor) {
        return LocksByContributor.getLocksHeldMsg(locksByContributor, Messages.WarnResumeUser_6, Messages.WarnResumeUser_7, Messages.WarnResumeUser_8, Messages.WarnResumeUser_9);
    }

    /**
     * Either the whole given map is returned or an empty one; no subset of locks is ever chosen.
     */
    public Map<IStreamLockReport, IWorkspaceConnection> locksToAcquire(Map<IStreamLockReport, IWorkspaceConnection> locks) {
        if (locks.isEmpty()) {
            // The same empty map instance passed in is returned, not a new one.
            return locks;
        }
        if (PlatformUI.isWorkbenchRunning()) {
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            LockPreventsDeliverDialog dialog = new LockPreventsDeliverDialog(shell, Messages.WarnResumeUser_4, Messages.WarnResumeUser_5, Messages.WarnResumeUser_LOCKS_TO_ACQUIRE,
                    2, locks, DetailsDialog.ButtonBar.YesNoDetails);
            // The remember-decision toggle is tied to key "resume_locksToRelease" in the plugin
            // preference store returned by getPreferences.
            dialog.initializeToggleButtonRememberMyDecision(getPreferences(), "resume_locksToRelease"); //$NON-NLS-1$
            dialog.setDefaultButtonId(3);
            int code = dialog.openOrGetPreference(shell.getDisplay());
            // Only IDialogConstants.YES_ID returns the locks; every other code, including no or a
            // closed dialog, yields an empty map.
            switch (code) {
                case IDialogConstants.YES_ID:
                    return locks;
                default:
                    return Collections.emptyMap();
            }
        }
        // Without a running workbench no dialog is possible, so an empty map is returned.
        return Collections.emptyMap();
    }

    /**
     * Static so the lock dialog setup can reach the plugin's default preference store without an
     * instance.
     */
    public static IPreferenceStore getPreferences() {
        IPreferenceStore result = UiPlugin.getDefault().getPreferenceStore();
        return result;
    }

}
