/*
 * Runnable that shows the result warning after remote auto-resolve leaves a conflict;
 * ConflictAutoResolveOperation posts it through the context's asyncExec. A result of 0 resolved
 * conflicts selects the AutoResolveAction_7/_8 title and message, and any other count selects the
 * _9/_10 pair.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.dialogs.MessageDialog;

class AutoResolveResultWarning implements Runnable {
    final ConflictAutoResolveOperation outer;
    private final int result;
    private final UIContext context;

    AutoResolveResultWarning(final ConflictAutoResolveOperation o, final int i, final UIContext context) {
        outer = o;
        result = i;
        this.context = context;
    }

    public void run() {
        if (result == 0) {
            MessageDialog.openWarning(context.getShell(),
                    Messages.AutoResolveAction_7,
                    Messages.AutoResolveAction_8);
        } else {
            MessageDialog.openWarning(context.getShell(),
                    Messages.AutoResolveAction_9,
                    Messages.AutoResolveAction_10);
        }
    }
}
