package com.ibm.team.apt.internal.ide.ui.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A status dialog whose status can be updated from outside the dialog.
 */
public class TeamStatusDialog extends StatusDialog implements IMessageContext {

	public TeamStatusDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Widens the protected StatusDialog method to public so execution contexts can update the
	 * dialog.
	 */
	public void updateStatus(IStatus status) {
		super.updateStatus(status);
	}
}
