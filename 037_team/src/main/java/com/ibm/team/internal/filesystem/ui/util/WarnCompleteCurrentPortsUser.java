/*
 * Handles the complete-current-port dilemma with blocking warning dialogs that let the user
 * continue or cancel: once for unresolved changes and once for local changes not yet checked in.
 * Both dialogs share the title, button labels, default button and help context id. They differ
 * only in the message and in the code returned for continue. Commit decisions go to a
 * WarnCommitUser created once in the constructor.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CompleteCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.common.IVersionableChange;

import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class WarnCompleteCurrentPortsUser extends CompleteCurrentPatchDilemmaHandler {
  /**
   * Built once with the given shell and this class's title; getCommitDilemmaHandler returns this
   * same instance every time.
   */
  private final WarnCommitUser warnCommitUser;

  public WarnCompleteCurrentPortsUser(Shell shell) {
    String title = Messages.WarnCompleteCurrentPortsUser_0;
    warnCommitUser = new WarnCommitUser(shell, title);
  }

  public CommitDilemmaHandler getCommitDilemmaHandler() {
    return warnCommitUser;
  }

  /**
   * Default button index 1 is the cancel label; only the continue button at index 0 yields 0.
   */
  public int unresolvedChanges(Collection<IVersionableChange> unresolvedChanges) {
    DialogUtil.pauseIfNeededBeforeShowingDialog();
    int code = JFaceUtils.showMessageButtonsBlocking(Messages.WarnCompleteCurrentPortsUser_COMPLETE_PORT_DIALOG_TITLE, Messages.WarnCompleteCurrentPortsUser_COMPLETE_PORT_DIALOG_UNRESOLVED_MESSAGE, new String[] {
        Messages.WarnCompleteCurrentPortsUser_COMPLETE_PORT_DIALOG_BUTTON_CONTINUE, Messages.WarnCompleteCurrentPortsUser_COMPLETE_PORT_DIALOG_BUTTON_CANCEL }, MessageDialog.WARNING, 1, "com.ibm.team.filesystem.ide.ui.dialog_localchangescompletecurrentport"); //$NON-NLS-1$
    if (code == 0) {
      return 0;// yes, continue
    }
    return 1;// no, user doesn't want to continue the complete current port
  }

  /**
   * Unlike unresolvedChanges, continuing here returns 3, not 0; the cancel button or any other
   * code returns 1.
   */
  protected int evaluateUncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
    DialogUtil.pauseIfNeededBeforeShowingDialog();
    int code = JFaceUtils.showMessageButtonsBlocking(
    Messages.WarnCompleteCurrentPortsUser_COMPLETE_PORT_DIALOG_TITLE,
        Messages.WarnCompleteCurrentPortsUser_COMPLETE_PORT_DIALOG_LOCAL_CHANGE_MESSAGE,
        new String[] {
        Messages.WarnCompleteCurrentPortsUser_COMPLETE_PORT_DIALOG_BUTTON_CONTINUE,
            Messages.WarnCompleteCurrentPortsUser_COMPLETE_PORT_DIALOG_BUTTON_CANCEL
        }, MessageDialog.WARNING, 1, "com.ibm.team.filesystem.ide.ui.dialog_localchangescompletecurrentport");//$NON-NLS-1$
    if (code == 0) {
      return 3;
    }
    return 1;
  }

}
