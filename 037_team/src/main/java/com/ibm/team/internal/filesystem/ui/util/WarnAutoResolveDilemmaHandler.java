/*
 * Asks the user how to go on when an auto-resolve cannot finish, using the shell kept by the
 * superclass constructor. One method opens a merger selection dialog for the failed requests on
 * the display thread. The other overrides the unchecked-in-changes prompt with a two-button
 * warning tied to a help context id.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.rcp.ui.internal.util.AutoResolveMergerSelectionDialog;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WarnAutoResolveDilemmaHandler extends WarnUpdateCurrentPortDilemmaHandler {
  public WarnAutoResolveDilemmaHandler(Shell shell) {
    super(shell);
  }

  public int missingStorageMerger(final List<IFailedAutoResolveRequest> failedResolveRequets) {
    // A one-element array lets the anonymous Runnable pass the dialog's return code back. syncExec
    // blocks until run finishes, so the value is read only after the dialog closes.
    final int[] returnCode = new int[]{2};
    DialogUtil.pauseIfNeededBeforeShowingDialog();
    final Display display = PlatformUI.getWorkbench().getDisplay();
    display.syncExec(new Runnable() {
      public void run() {
        AutoResolveMergerSelectionDialog dialog = new AutoResolveMergerSelectionDialog(shell, failedResolveRequets);
        dialog.open();
        returnCode[0] = dialog.getReturnCode();
      }
    });
    // A return code of 1 maps to 3; every other code, including 0, maps to 0.
    if (returnCode[0] == 1) {
      return 3;
    } else {
      return 0;
    }

  }

  @Override
  public int uncheckedInChanges(final Map<ConfigurationFacade, Collection<ILocalChange>> changes) {
    DialogUtil.pauseIfNeededBeforeShowingDialog();
    int code = JFaceUtils.showMessageButtonsBlocking(
      Messages.WarnAutoResolveDilemmaHandler_0, 
      Messages.WarnAutoResolveDilemmaHandler_1, 
      new String[] {
        Messages.WarnAutoResolveDilemmaHandler_2,
        Messages.WarnAutoResolveDilemmaHandler_3 }, 
      MessageDialog.WARNING,
      0,
      "com.ibm.team.filesystem.ide.ui.dialog_localchangesupdatecurrentport" //$NON-NLS-1$
    );
    // Only the first button gives 0; the second button or any other code gives 1.
    switch (code) {
	    case 0: 
	    	return 0;
	    default: 
	    	return 1;
    }
  }
}
