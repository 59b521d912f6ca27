/*
 * Warning posted by ConflictAutoResolveOperation through the context's asyncExec when none of the
 * requested remote conflict items are still in conflict. NLS.bind inserts the first dropped item's
 * component name into the AutoResolveAction_15 message.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;

class UnloadedComponentWarning implements Runnable {
    final ConflictAutoResolveOperation outer;
    private final UIContext context;
    private final String unloadedComponentName;

    UnloadedComponentWarning(final ConflictAutoResolveOperation o, final UIContext context, final String s) {
        outer = o;
        this.context = context;
        this.unloadedComponentName = s;
    }

    public void run() {
        MessageDialog.openWarning(context.getShell(),
                Messages.AutoResolveAction_7,
                NLS.bind(Messages.AutoResolveAction_15, unloadedComponentName));
    }
}
