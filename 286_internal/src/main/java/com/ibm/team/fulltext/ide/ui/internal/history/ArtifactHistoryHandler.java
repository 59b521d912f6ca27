/*
 * Command handler that opens a new artifact history search dialog on the active workbench window
 * each time it runs.
 */
package com.ibm.team.fulltext.ide.ui.internal.history;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class ArtifactHistoryHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // The checked lookup throws ExecutionException when there is no active window, so the
        // dialog is never opened without a parent.
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        new ArtifactHistorySearchDialog(window).open();
        return null; 
    }
}
