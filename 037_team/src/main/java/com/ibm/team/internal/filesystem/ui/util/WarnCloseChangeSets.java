/*
 * Warns the user when change sets being closed still have ports in progress. If the user
 * continues, it opens a port editor for each change set's component. The dialog runs synchronously
 * on the workbench display thread, and its result is read after it closes. Editor opening is
 * scheduled as a UI job rather than run inline. The shell and workspace connection passed to the
 * constructor serve both steps, and the shell also feeds the complete-current-port handler.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.operations.CloseChangeSetsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CompleteCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.actions.port.OpenPortEditorAction;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ChangeSetLabelProvider;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class WarnCloseChangeSets extends CloseChangeSetsDilemmaHandler {
  private Shell shell;
  private IWorkspaceConnection workspaceConnection;

  public WarnCloseChangeSets(Shell shell, IWorkspaceConnection workspaceConnection) {
    this.shell = shell;
    this.workspaceConnection = workspaceConnection;
  }
  
  public int portsInProgress(final List<IChangeSet> targetChangeSets) {
    DialogUtil.pauseIfNeededBeforeShowingDialog();
    final Display display = PlatformUI.getWorkbench().getDisplay();
    // Starts as CANCEL_ID so the array holds a value before the Runnable writes the dialog's
    // result; syncExec waits for the Runnable to finish before the result is read.
    final int[] result = new int[] {IDialogConstants.CANCEL_ID};
    display.syncExec(new Runnable() {
      public void run() {
        ListDetailsDialog dialog = new ListDetailsDialog(shell, Messages.WarnCloseChangeSets_DILEMMA_TITLE, Messages.WarnCloseChangeSets_PORTS_IN_PROGRESS_MESSAGE,
          8, DetailsDialog.ButtonBar.OkCancelDetails, targetChangeSets);
        // The LinkedHashMap keeps the ids in put order: 0 continue, 1 cancel, 13 show details.
        LinkedHashMap<Integer, String> buttons = new LinkedHashMap<Integer, String>();
        buttons.put(0, Messages.WarnCloseChangeSets_CONTINUE_BUTTON);
        buttons.put(1, IDialogConstants.CANCEL_LABEL);
        buttons.put(13, IDialogConstants.SHOW_DETAILS_LABEL);
        dialog.initializeButtons(buttons);
        // Cancel is the default button, so accepting the dialog's default does not continue.
        dialog.setDefaultButtonId(1);
        dialog.setLabelProvider(new ChangeSetLabelProvider());
        result[0] = dialog.open();
      }
    });
    // Only id 0 continues and opens editors; any other result returns 1 and opens nothing.
    if (result[0] == 0) {
      openGapEditors(targetChangeSets);
      return 0;
    }
    // cancel
    return 1;
  }
  
  /**
   * Schedules one UI job that walks the change sets in list order, fetches the full component item
   * for each and opens its port editor. A TeamRepositoryException is logged and the loop moves on
   * to the next change set. The job reports OK in every case.
   */
  private void openGapEditors(final List<IChangeSet> targetChangeSets) {
    final IItemManager itemManager = workspaceConnection.teamRepository().itemManager();
    UIJob job = new UIJob(Messages.PreferencesListener_0) {
      @Override
      public IStatus runInUIThread(IProgressMonitor monitor) {
        for (IChangeSet changeSet : targetChangeSets) {
          // There is no deduplication, so change sets that share a component fetch it and open its
          // editor once per change set.
          IComponentHandle componentHandle = changeSet.getComponent();
          try {
            IComponent component = (IComponent) itemManager.fetchCompleteItem(componentHandle, 0, monitor);
            OpenPortEditorAction.openPortEditor(null, workspaceConnection, component);
          } catch (TeamRepositoryException e) {
            StatusUtil.log(this, e);
          }
        }
        return Status.OK_STATUS;
      }};
    job.schedule();
  }

  /**
   * A new handler with the same shell is built on every call rather than cached.
   */
  @Override
  public CompleteCurrentPatchDilemmaHandler getCompleteCurrentPortDilemmaHandler() {
    return new WarnCompleteCurrentPortsUser(shell);
  }

}
