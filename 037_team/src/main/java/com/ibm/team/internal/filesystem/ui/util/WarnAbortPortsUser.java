/*
 * Handles the abort-current-port dilemma by asking the user, through a blocking warning dialog,
 * what to do about local changes that are not checked in. Commit decisions go to a WarnCommitUser
 * built once from the context's shell. The caller gets back a number that depends on which button
 * was pressed.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.AbortCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class WarnAbortPortsUser extends AbortCurrentPatchDilemmaHandler {
  /**
   * Created once in the constructor with the context's shell and a fixed title, so every
   * getCommitDilemmaHandler call returns this same instance.
   */
  private final WarnCommitUser warnCommitUser;
  protected final UIContext context;

  public WarnAbortPortsUser(UIContext context)
  {
    this.context = context;
    String title = Messages.WarnAbortPortsUser_0;
    this.warnCommitUser = new WarnCommitUser(context.getShell(), title);
  }

  @Override
  public CommitDilemmaHandler getCommitDilemmaHandler()
  {
    return warnCommitUser;
  }

  public int uncheckedInChanges(final Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
    // Stays CANCEL_ID when no workbench is running, so no dialog is shown, or when any button
    // other than the first two is chosen, such as cancel at index 2.
    int result = IDialogConstants.CANCEL_ID;
    if (PlatformUI.isWorkbenchRunning()) {
      DialogUtil.pauseIfNeededBeforeShowingDialog();
      int code = JFaceUtils.showMessageButtonsBlocking(
        Messages.WarnAbortPortsUser_UN_CHECKED_IN_CHANGES_TITLE,
        Messages.WarnAbortPortsUser_UN_CHECKED_IN_CHANGES_MESSAGE,
        new String[] {
          Messages.WarnAbortPortsUser_UN_CHECKED_IN_CHANGES_CHECK_IN_FIRST_BUTTON,
          Messages.WarnAbortPortsUser_UN_CHECKED_IN_CHANGES_DO_NOT_CHECK_IN_FIRST_BUTTON,
          IDialogConstants.CANCEL_LABEL },
        MessageDialog.WARNING, 0);
      // Button index 0 passes through as 0, and index 1 becomes 3.
      if (code == 0) {
        result = 0;
      } else if (code == 1) {
        result = 3;
      }
    }
    return result;
  }

}
