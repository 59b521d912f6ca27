/*
 * Answers suspend-operation dilemmas. Out-of-sync, backup and commit questions, plus inaccessible
 * and sibling-share questions, go to handlers built in the constructor around one shared backup
 * handler. Unchecked-in changes are settled by a dialog whose remembered answer is kept in the
 * plugin preference store under "uncheckedInChangesForSuspend": 0 means ask, and a stored 2 or 3
 * replays an earlier choice. Lock release uses a yes/no dialog whose remembered decision lives
 * under "suspend_locksToRelease".
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.lock.LockPreventsDeliverDialog;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnOutOfSync;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.changes.dialogs.MessageDialogWithToggleAndButtonLabels;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IStreamLockReport;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class WarnSuspendUser extends SuspendDilemmaHandler {

    private WarnBackupUserWithConsole backupHandler;
    private WarnOutOfSync outOfSyncHandler;
    private WarnCommitUser commitHandler;
    private Shell shell;

    public WarnSuspendUser(Shell shell, String title) {
        this.shell = shell;
        backupHandler = new WarnBackupUserWithConsole(shell, title);
        outOfSyncHandler = new WarnOutOfSync(shell, title, backupHandler);
        // The commit handler shares the backup handler with the out-of-sync handler, so both route
        // backups to one object.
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
        // Result starts at 1, which is returned unchanged without a running workbench or when the
        // answer is cancel or any other code.
        int result = 1;
        if (PlatformUI.isWorkbenchRunning()) {
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            // A stored value of 0 means no decision is remembered, so the dialog is shown; any
            // other value skips it.
            boolean prompt = store.getInt("uncheckedInChangesForSuspend") == 0; //$NON-NLS-1$
            IWorkbenchPage page = JFaceUtils.getWorkbenchPage();
            // One-element arrays let the Runnable on the display thread pass back the button code
            // and toggle state. Both stay 0 and false when no dialog runs, so nothing is written
            // to the store.
            final boolean[] toggle = new boolean[1];
            final int[] code = new int[1];
            if (prompt) {
                int changesCount = 0;
                // The total across all configurations goes into the message, for example two
                // configurations with 2 and 3 changes give 5.
                for (Iterator<Map.Entry<ConfigurationFacade, Collection<ILocalChange>>> i = changes.entrySet().iterator(); i.hasNext();) {
                    Map.Entry<ConfigurationFacade, Collection<ILocalChange>> entry = i.next();
                    changesCount += entry.getValue().size();
                }
                final String message = NLS.bind(Messages.WarnSuspendUser_1, changesCount);
                if (page != null) {
                    // This local shell comes from the active page's workbench window and hides the
                    // field of the same name inside the Runnable.
                    final Shell shell = page.getWorkbenchWindow().getShell();
                    // syncExec blocks until the dialog closes, so code[0] and toggle[0] are set
                    // before the switch reads them.
                    shell.getDisplay().syncExec(new Runnable() {
                        public void run() {
                            MessageDialogWithToggle mdwt = new MessageDialogWithToggleAndButtonLabels(shell, Messages.WarnSuspendUser_0, null, message, 4,
                                    new String[] { Messages.WarnSuspendUser_2, Messages.WarnSuspendUser_3, IDialogConstants.CANCEL_LABEL }, 0,
                                    Messages.WarnSuspendUser_RememberThisDecision, false);
                            code[0] = mdwt.open();
                            toggle[0] = mdwt.getToggleState();
                        }
                    });
                }
            } else {
                // A stored decision replaces the dialog answer
                if (store.getInt("uncheckedInChangesForSuspend") == 2) { //$NON-NLS-1$
                    // A stored 2 replays button 0, and any other nonzero value, such as 3, replays
                    // button 1.
                    code[0] = 0;
                } else {
                    code[0] = 1;
                }
            }
            int prefValue = 0;
            // Button 0 gives result 0 and preference 2, and button 1 gives result 3 and preference
            // 3. Cancel or any other code leaves result 1 and preference 0.
            switch (code[0]) {
                case 0:
                    result = 0;
                    prefValue = 2;
                    break;
                case 1:
                    result = 3;
                    prefValue = 3;
                    break;
            }
            // The store is written only when the toggle was checked in the dialog. For example,
            // choosing button 1 stores 3, so the next call skips the dialog and returns 3; a
            // checked cancel stores 0, so the next call asks again.
            if (toggle[0]) {
                store.setValue("uncheckedInChangesForSuspend", prefValue); //$NON-NLS-1$
            }
        }
        return result;
    }

    public int deletedContent(Collection<IShareable> contentDeleted) {
        return outOfSyncHandler.deletedContent(contentDeleted);
    }

    public int inaccessibleForUpdate(Collection<IShareable> shareables) {
        // Inaccessible and sibling-share questions are answered by the commit handler.
        return commitHandler.inaccessibleForUpdate(shareables);
    }

    public int siblingSharesToAdd(Collection<IShareable> shareables) {
        return commitHandler.siblingSharesToAdd(shareables);
    }

    public Map<IStreamLockReport, IWorkspaceConnection> locksToRelease(Map<IStreamLockReport, IWorkspaceConnection> locks) {
        // An empty map is returned as is, with no dialog.
        if (locks.isEmpty()) {
            return locks;
        }
        if (PlatformUI.isWorkbenchRunning()) {
            DialogUtil.pauseIfNeededBeforeShowingDialog();
            LockPreventsDeliverDialog lockedByOtherUsersDialogs = new LockPreventsDeliverDialog(shell, Messages.WarnDeliverUser_14, Messages.WarnSuspendUser_4,
                    Messages.WarnDeliverUser_LOCKS_TO_RELEASE, 2, locks, DetailsDialog.ButtonBar.YesNoDetails);
            // The remembered decision is kept under "suspend_locksToRelease" in the store from
            // getPreferences.
            lockedByOtherUsersDialogs.initializeToggleButtonRememberMyDecision(getPreferences(), "suspend_locksToRelease");//$NON-NLS-1$
            lockedByOtherUsersDialogs.setDefaultButtonId(3);
            int code = lockedByOtherUsersDialogs.openOrGetPreference(shell.getDisplay());
            // Only IDialogConstants.YES_ID returns all given locks; any other code, or a missing
            // workbench, gives an empty map.
            switch (code) {
                case IDialogConstants.YES_ID:
                    return locks;
                default:
                    return Collections.emptyMap();
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Static access to the plugin's default preference store, which is handed to the lock dialog's
     * remember toggle.
     */
    public static IPreferenceStore getPreferences() {
        IPreferenceStore result = UiPlugin.getDefault().getPreferenceStore();
        return result;
    }
 
}
