/*
 * Handles update-current-patch dilemmas by asking the user through SWT dialogs. Commit dilemmas go
 * to a WarnCommitUser built with the given shell and a fixed title. Auto-resolving modifications
 * to missing files shows a Yes/No list dialog on the UI thread and turns the answer into an int
 * result.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class WarnUpdateCurrentPortDilemmaHandler extends UpdateCurrentPatchDilemmaHandler {

	/**
	 * Created once in the constructor and returned for every getCommitDilemmaHandler call.
	 */
	private final WarnCommitUser warnCommitUser;

	 protected final Shell shell;



	public WarnUpdateCurrentPortDilemmaHandler(Shell shell) {
		String title= Messages.WarnUpdateCurrentPortDilemmaHandler_DILEMMA_TITLE;
		warnCommitUser = new WarnCommitUser(shell, title);
		this.shell = shell;
	}

	@Override
	public CommitDilemmaHandler getCommitDilemmaHandler() {
		return warnCommitUser;
	}

	@Override
	public int performAutoResolveForModificationsToMissing(final IWorkspaceConnection workspace, final IComponentHandle component,
				final List<IVersionableHandle> versionables) {
		DialogUtil.pauseIfNeededBeforeShowingDialog();

		final Display display = PlatformUI.getWorkbench().getDisplay();

        // One-element arrays let the anonymous Runnable write values that are read after it
        // finishes.
        final int [] result = {1};
		final int[] returnCode = new int[]{IDialogConstants.YES_ID};
		int prompt = -1;
		if (prompt == -1) {
			// The current patch is fetched on the calling thread before syncExec; the label
			// provider then looks up each versionable's change in it.
			final ICurrentPatch currentPort = workspace.getCurrentPatch(component);
			// syncExec blocks until the dialog code has run, so returnCode[0] holds the dialog's
			// code before it is checked below.
			display.syncExec(new Runnable() {
				public void run() {
					ListDetailsDialog dialog = new ListDetailsDialog(shell,
							Messages.WarnUpdateCurrentPortDilemmaHandler_AUTO_RESOLVE_OF_MISSING_FILES_DIALOG_TITLE,
							Messages.WarnUpdateCurrentPortDilemmaHandler_AUTO_RESOLVE_OF_MISSING_FILES_DIALOG_MESSAGE,
							4, DetailsDialog.ButtonBar.YesNoDetails, versionables);
					dialog.setLabelProvider(new BaseLabelProvider() {
						@Override
						public void updateLabel(ViewerLabel label, Object element) {
							if (element instanceof IVersionableHandle) {
								IVersionableHandle vh = (IVersionableHandle)element;
								IVersionableChange vc = currentPort.getVersionableChange(vh.getItemId());
								// Each list row shows the change's parent path hint with its name
								// appended.
								String parent = PathUtils.getString(vc.getParentPathHint());
								String path = PathUtils.appendPath(parent, vc.getName());
								label.setText(path);
							}
						}
					});
					// No is the default button, so accepting the default does not auto-resolve.
					dialog.setDefaultButtonId(IDialogConstants.NO_ID);
					dialog.openOrGetPreference(display);
					returnCode[0] = dialog.getReturnCode();
				}
			});
		} else {
			returnCode[0] = prompt;
		}

        // Yes maps to 0 and No maps to 3; any other return code leaves the initial value 1.
        if (returnCode[0] == IDialogConstants.YES_ID) {
            result[0] = 0;
        } else if (returnCode[0] == IDialogConstants.NO_ID) {
            result[0] = 3;
        }
		return result[0];
	}
}
