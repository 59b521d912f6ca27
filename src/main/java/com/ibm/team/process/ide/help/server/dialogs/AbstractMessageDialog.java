package com.ibm.team.process.ide.help.server.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the dialogs the help plug-in opens by class name (see Activator#displayDialog): a
 * subclass has a public constructor taking the parent shell and builds its own contents.
 */
public abstract class AbstractMessageDialog extends Dialog {

	protected AbstractMessageDialog(Shell parentShell) {
		super(parentShell);
	}
}
