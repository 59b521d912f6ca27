/*
 * Handles the questions a deliver-and-fix operation raises in the workbench. Deliver questions are
 * passed on to a WarnDeliverUser built on the same shell and title. When some work items cannot be
 * reached, a Yes/No/Cancel warning shows the unreachable count and the total, and the chosen
 * button is turned into the operation's answer code.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.util;

import com.ibm.team.filesystem.client.operations.DeliverDilemmaHandler;
import com.ibm.team.filesystem.client.workitems.operations.DeliverAndFixDilemmaHandler;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.util.WarnDeliverUser;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A Dilemma handler for deliver and fix
 */
public class WarnDeliverAndFix extends DeliverAndFixDilemmaHandler {

	private String title;
	private Shell shell;
	private WarnDeliverUser warnDeliver;

	public WarnDeliverAndFix(Shell shell, String title) {
		this.shell = shell;
		this.title = title;
		warnDeliver = new WarnDeliverUser(shell, title);
	}

	public DeliverDilemmaHandler getDeliverDilemmaHandler() {
		return warnDeliver;
	}

	public int workItemsUnreachable(final int numUnreachable, final int total) {
		
		// Returned unchanged when no workbench is running, because no dialog can be shown then.
		int result = 1;
	
		if (PlatformUI.isWorkbenchRunning()) {
			DialogUtil.pauseIfNeededBeforeShowingDialog();
			
			// A one-element array lets the anonymous runnable write the button index back; its
			// starting value 3 leads to the else branch if it is never changed.
			final int[] code = { 3 };

			// syncExec runs the dialog on the UI thread and blocks until it closes, so code[0] is
			// set before it is read below.
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
					MessageDialog mDialog;
					mDialog = new MessageDialog(
						shell,
						title,
						null,
						MessageFormat.format(Messages.WarnDeliverAndFix_0, numUnreachable, total),
						MessageDialog.WARNING,
						new String[] {
							IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL,
							IDialogConstants.CANCEL_LABEL
						}, 0);

					code[0] = mDialog.open();
				}
			});
			// Button index is mapped as Yes 0 to 0, No 1 to 2, and any other value, such as Cancel
			// or closing the dialog, to 1; for example, clicking No makes open return 1, so the
			// method returns 2.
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
