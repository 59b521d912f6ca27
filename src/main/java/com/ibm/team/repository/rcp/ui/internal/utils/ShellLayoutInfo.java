package com.ibm.team.repository.rcp.ui.internal.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * A CompositeLayoutInfo that can provide direct access to the Shell
 */
class ShellLayoutInfo extends CompositeLayoutInfo {
	public ShellLayoutInfo(Shell shell) {
		super(shell);
	}
	public Shell getShell() {
		return (Shell) theControl;
	}
	public void controlChanged() {
		// Listeners are notified only when flag bit 4 or 8 is set. Both bits are cleared before
		// notifying.
		if (0 == (flags & 0xc)) {
			return;
		}
		clearFlags(0xc);
		notifySizeListeners();
	}
}
