/*
 * Answers the questions a resume operation raises by showing blocking workbench dialogs and
 * turning the button pressed into the integer codes or lock maps that the operation reads back.
 * The constructor builds one backup handler and passes it to the out-of-sync and commit handlers,
 * and the three getters hand these objects to the operation. Deleted-content questions go to the
 * out-of-sync handler. Lock questions open a lock dialog, and the answer about locks to acquire
 * can be remembered in the plugin preference store. Without a running workbench,
 * uncheckedInChanges returns 1 and locksToAcquire returns an empty map without asking anything.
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

  /**
   * The backup handler must exist before the other two handlers are built, because both
   * constructors take it as an argument.
   */
  public WarnResumeUser(Shell shell, String operationName) {
    this.shell = shell;
    backupHandler = new WarnBackupUserWithConsole(shell, operationName);
    outOfSyncHandler = new WarnOutOfSync(shell, operationName, backupHandler);
    commitHandler = new WarnCommitUser(shell, operationName, backupHandler);
  }

  @Override
  public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
    return outOfSyncHandler;
  }

  @Override
  public BackupDilemmaHandler getBackupDilemmaHandler() {
    return backupHandler;
  }

  @Override
  public CommitDilemmaHandler getCommitDilemmaHandler() {
    return commitHandler;
  }

  @Override
  public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
    // Holds 1 unless a dialog answer changes it, so 1 is returned when no workbench is running and
    // for any button other than the first two, such as Cancel at position 2.
    int result = 1;
    if (PlatformUI.isWorkbenchRunning()) {
      DialogUtil.pauseIfNeededBeforeShowingDialog();
      int code = JFaceUtils.showMessageButtonsBlocking(Messages.WarnResumeUser_0, Messages.WarnResumeUser_1,
        new String[] { Messages.WarnResumeUser_2, Messages.WarnResumeUser_3, IDialogConstants.CANCEL_LABEL }, 4, 0);
      // Maps button positions to result codes: the first button gives 0, the second gives 3, and
      // anything else leaves 1.
      if (code == 0) {
        result = 0;
      } else if (code == 1) {
        result = 3;
      }
    }
    return result;
  }

  @Override
  public int deletedContent(Collection<IShareable> contentDeleted) {
    // Deleted content is handled exactly as the out-of-sync handler handles it, so both paths give
    // the same answer.
    return outOfSyncHandler.deletedContent(contentDeleted);
  }

  @Override
  public void locksWereHeld(Map<IStreamLockReport, IWorkspaceConnection> locks) {
    // An empty map returns at once and no dialog is shown.
    if (locks.isEmpty()) {
      return;
    }
    if (PlatformUI.isWorkbenchRunning()) {
      // The locks are grouped by contributor only to build the message text, while the dialog
      // still receives the full map.
      Collection<LocksByContributor> locksByContributor = LocksByContributor.getLocks(locks);
      LockPreventsDeliverDialog dialog = new LockPreventsDeliverDialog(shell, Messages.WarnDeliverUser_14, getLocksWereHeldMessage(locksByContributor), Messages.WarnResumeUser_LOCKS_HELD_BY_OTHER_USERS, 8, locks, DetailsDialog.ButtonBar.OkDetails);
      dialog.setDefaultButtonId(0);
      dialog.initializeToggleButtonDontShowMeThisAgain(null, null);
      
      // The dialog result is ignored, because this method only informs the user and returns
      // nothing.
      dialog.open(shell.getDisplay());
    }
  }
  
  /**
   * Builds the dialog text from the grouped locks and four message strings, with the choice and
   * layout left to LocksByContributor.
   */
  private static String getLocksWereHeldMessage(Collection<LocksByContributor> locksByContributor) {
    return LocksByContributor.getLocksHeldMsg(locksByContributor, Messages.WarnResumeUser_6, Messages.WarnResumeUser_7, Messages.WarnResumeUser_8, Messages.WarnResumeUser_9);
  }

  @Override
  public Map<IStreamLockReport, IWorkspaceConnection> locksToAcquire(Map<IStreamLockReport, IWorkspaceConnection> locks) {
    // The same empty map instance is returned, with no dialog.
    if (locks.isEmpty()) {
      return locks;  
    }
    if (PlatformUI.isWorkbenchRunning()) {
      
      DialogUtil.pauseIfNeededBeforeShowingDialog();
      LockPreventsDeliverDialog dialog = new LockPreventsDeliverDialog(shell, Messages.WarnResumeUser_4, Messages.WarnResumeUser_5, Messages.WarnResumeUser_LOCKS_TO_ACQUIRE, 2, locks, DetailsDialog.ButtonBar.YesNoDetails);
      // The user's choice is stored in the preference store from getPreferences under the key
      // resume_locksToRelease.
      dialog.initializeToggleButtonRememberMyDecision(getPreferences(), "resume_locksToRelease"); //$NON-NLS-1$
      dialog.setDefaultButtonId(3);
      int code = dialog.openOrGetPreference(shell.getDisplay());
      // Only code 2 returns the caller's map unchanged, and every other code falls through to the
      // empty map.
      switch(code) {
      case 2:
        return locks;
      }
    }
    // An empty map means no locks are acquired, and it is also the result when no workbench is
    // running.
    return Collections.emptyMap();
  }

  @Override
  public int changeSetAlreadyInHistoryDilemmaHandler() {    
    // Unlike the other questions, this one does not check isWorkbenchRunning and does not pause
    // before the dialog.
    boolean force = JFaceUtils.showMessageBlocking(
        Messages.ResumeAction_CS_AlreadyInHistoryHandler_Title,
        Messages.ResumeAction_CS_AlreadyInHistoryHandler_Message,
        new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
        3);
      // Yes sets force and gives 0, and No or any other answer gives 3.
      final int result = force ? 0 : 3;
      return result;
  }

  /**
   * Returns the UI plugin's preference store, which also holds the remembered lock decision.
   */
  public static IPreferenceStore getPreferences() {
    IPreferenceStore result= UiPlugin.getDefault().getPreferenceStore();
    return result;
  }
}
