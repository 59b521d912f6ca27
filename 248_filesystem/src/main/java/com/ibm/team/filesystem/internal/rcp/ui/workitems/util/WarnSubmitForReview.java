/*
 * Handles the questions a submit-for-review operation raises. Suspend questions go to a
 * WarnSubmitForReviewAndSuspend built with the given suspend flag, which decides how unchecked-in
 * changes are treated. When some work items cannot be reached, a Yes/No/Cancel warning runs on the
 * UI thread, and its button is mapped to the answer codes 0, 2 or 1.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.util;

import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.operations.SubmitForReviewDilemmaHandler;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.util.WarnSuspendUser;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WarnSubmitForReview extends SubmitForReviewDilemmaHandler {

	private String title;
	private Shell shell;
	private boolean suspend;
	private WarnSuspendUser warnSuspendUser;

	public WarnSubmitForReview(Shell shell, String title, boolean suspend) {
		this.shell = shell;
		this.title = title;
		this.suspend = suspend;
		// The suspend flag is forwarded so the suspend handler knows whether to ask about
		// unchecked-in changes itself.
		warnSuspendUser = new WarnSubmitForReviewAndSuspend(shell, title, suspend);
	}

	public SuspendDilemmaHandler getSuspendDilemmaHandler() {
		return warnSuspendUser;
	}
	
	public int workItemsUnreachable(final int numUnreachable, final int total) {
		// Returned when no workbench is running, since no dialog is shown then.
		int result = 1;
	
		if (PlatformUI.isWorkbenchRunning()) {
			DialogUtil.pauseIfNeededBeforeShowingDialog();
			
			// The array carries the button index out of the runnable; it starts at 3, which maps
			// to 1 if the dialog never sets it.
			final int[] code = { 3 };

			// syncExec blocks until the dialog closes, so code[0] holds the user's choice before
			// the mapping below.
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog mDialog;
					mDialog = new MessageDialog(
						shell,
						title,
						null,
						MessageFormat.format(Messages.WarnSubmitForReview_0, numUnreachable, total),
						MessageDialog.WARNING,
						new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL,
							IDialogConstants.CANCEL_LABEL
						}, 0);

					code[0] = mDialog.open();
				}
			});
			// Yes 0 gives 0, No 1 gives 2, and anything else, such as Cancel or closing the
			// window, gives 1.
			if (code[0] == 0) {
				result = 0;
			} else if (code[0] == 1) {
				result = 2;
			} else {
				result = 1;
			}
			
		}
		
		return result;
	}
}
