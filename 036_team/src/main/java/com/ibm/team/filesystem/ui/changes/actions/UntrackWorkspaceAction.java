/*
 * Action that removes tracking from the workspaces behind the selected items, the inverse of
 * marking them tracked. run resolves each selected item's workspace sync context to a workspace on
 * the calling thread and enqueues one repository operation that calls the active workspace manager
 * with the whole list and false. selectionChanged enables the action only for a non-empty
 * selection in which every resolved workspace is already tracked.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspace;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Untracks this workspace.
 * 
 */
public class UntrackWorkspaceAction extends CommonAction {
    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Workspaces are collected now, before enqueueing, so the queued operation works only on
        // the captured final list and not on the live selection.
        List selectionList = selection.toList();
        final IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        final Set<IWorkspaceSyncContext> workspaceContexts = ComponentSyncUtil.getWorkspaceContexts(selectionList);
        final List<IWorkspace> workspaceList = new ArrayList<IWorkspace>(workspaceContexts.size());
        for (IWorkspaceSyncContext wc : workspaceContexts) {
            IWorkspace ws = wc.getLocal().getResolvedWorkspace();
            if (isTraceEnabled()) {
                trace("UntrackWorkspaceAction: Untracking workspace " + ws.getName()); //$NON-NLS-1$
            }
            workspaceList.add(ws);
        }

        getOperationRunner().enqueue(Messages.UntrackWorkspaceAction_OperationName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                // The converted monitor, with two units of work declared, goes whole to the
                // manager.
                SubMonitor progress = SubMonitor.convert(monitor, Messages.UntrackWorkspaceAction_OperationName, 2);
                manager.setWorkspacesTracked(workspaceList, false, progress);
            }
        });
    }

    /**
     * Any one untracked workspace disables the action, and the loop stops at the first one found.
     * A non-empty selection that yields no workspace contexts leaves the flag true, so the action
     * is then enabled.
     */
    private static boolean shouldEnable(IStructuredSelection sel) {
        if (sel.isEmpty()) {
            return false;
        }

        IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
        List selectionList = sel.toList();
        Set<IWorkspaceSyncContext> workspaceContexts = ComponentSyncUtil.getWorkspaceContexts(selectionList);
        boolean allWorkspacesAreTracked = true;
        for (IWorkspaceSyncContext nextContext : workspaceContexts) {
            IWorkspaceConnection wc = nextContext.getLocal();
            if (!manager.isWorkspaceTracked(wc.getResolvedWorkspace())) {
                allWorkspacesAreTracked = false;
                break;
            }
        }
        return allWorkspacesAreTracked;
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // The cast requires a structured selection; any other kind throws ClassCastException here.
        action.setEnabled(shouldEnable((IStructuredSelection) selection));
    }

    /**
     * Tracing is skipped whenever no log is available, which is why both helpers below check for
     * null.
     */
    private static final Log log = LoggingHelper.getLog(UntrackWorkspaceAction.class);

    private static boolean isTraceEnabled() {
        return log != null && log.isTraceEnabled();
    }

    private static void trace(String message) {
        if (log != null) {
            log.trace(message);
        }
    }
}
