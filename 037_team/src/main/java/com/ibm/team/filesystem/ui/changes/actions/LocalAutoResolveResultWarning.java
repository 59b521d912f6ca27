/*
 * Runnable posted by LocalConflictAutoResolveOperation when local auto-resolve leaves a conflict.
 * A result of 0 resolved conflicts shows the AutoResolveAction_7 title with message _13. Any other
 * count shows the _9 title with message _14. It opens its dialog on the context's shell.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.dialogs.MessageDialog;

class LocalAutoResolveResultWarning implements Runnable {
    final LocalConflictAutoResolveOperation outer;
    private final int result;
    private final UIContext context;

    LocalAutoResolveResultWarning(final LocalConflictAutoResolveOperation o, final int i, final UIContext context) {
        outer = o;
        result = i;
        this.context = context;
    }

    public void run() {
        if (result == 0) {
            MessageDialog.openWarning(context.getShell(),
                    Messages.AutoResolveAction_7,
                    Messages.AutoResolveAction_13);
        } else {
            MessageDialog.openWarning(context.getShell(),
                    Messages.AutoResolveAction_9,
                    Messages.AutoResolveAction_14);
        }
    }
}
