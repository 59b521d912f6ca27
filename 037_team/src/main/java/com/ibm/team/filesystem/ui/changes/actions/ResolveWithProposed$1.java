/*
 * Resolves the given conflict items by applying their proposed changes to the outgoing workspace
 * connection, as a repository operation with progress. All items must share one workspace sync
 * context; the first item's context supplies the connection and logical conflict report. The
 * changes for the items are loaded into an apply-accepted operation. If conflicts still need a
 * parent after removing those whose content is to be removed, a runnable runs on the shell's
 * display thread and sets a shared flag that decides whether the operation runs.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IApplyAcceptedOperation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncContext;
import com.ibm.team.filesystem.rcp.ui.internal.util.WarnApplyAcceptedUser;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Shell;

class ResolveWithProposed$1 extends RepositoryOperation {
    /**
     * The first element supplies the sync context, so the collection must hold at least one item.
     */
    private final Collection conflictItems;
    /**
     * Used both as the parent for the apply warning and for its display thread.
     */
    private final Shell shell;

    ResolveWithProposed$1(Collection conflictItems, Shell shell) {
        super();
        this.conflictItems = conflictItems;
        this.shell = shell;
    }

    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
        // The total is 100 units, of which 90 go to the apply operation at the end.
        SubMonitor progress = SubMonitor.convert(monitor, Messages.ResolveWithProposed_ResolvingProposedProgressName, 100);
        Set<IComponentSyncContext> contexts = ComponentSyncUtil.getContexts(this.conflictItems);
        Set<IWorkspaceSyncContext> wscs = ComponentSyncUtil.getWorkspaceContexts(this.conflictItems);
        // Zero or several workspace contexts both abort with IllegalStateException.
        if (wscs.size() != 1) {
            throw new IllegalStateException();
        }
        // Since all items share one workspace context, the first item's outgoing model stands for
        // all of them.
        IConflictItem conflictItem = (IConflictItem) this.conflictItems.iterator().next();
        ComponentSyncContext context = (ComponentSyncContext) conflictItem.getOutgoingActivitySource().getModel();
        IWorkspaceConnection wc = context.getOutgoingTeamPlace();
        ILogicalConflictReport conflictReport = context.getLogicalConflictReport();
        Collection<ILogicalChange> changes = ComponentConflictUtil.getChanges(conflictReport, this.conflictItems);
        IApplyAcceptedOperation op = IOperationFactory.instance.getApplyAcceptedOperation(new WarnApplyAcceptedUser(this.shell, Messages.ResolveWithProposed_ResolveProposedTitle, true));
        op.setContext(wc, conflictReport);
        op.addChangesToResolve(changes);
        Collection<ILogicalConflict> needParentForResolution = op.needParentForResolution();
        // This mutates the returned collection, so only conflicts needing a parent without a
        // content removal can prompt.
        needParentForResolution.removeAll(op.needContentToRemoved());
        if (!needParentForResolution.isEmpty()) {
            // set on the UI thread when the user agrees to continue
            boolean[] doit = new boolean[]{false};
            // Maps the remaining logical conflicts back to conflict items of the component
            // contexts.
            List<IConflictItem> needed = ResolveWithProposed.getConflictItems(contexts, needParentForResolution);
            // syncExec blocks until the runnable finishes, so doit[0] is final when read below; an
            // array lets the inner class write to it.
            this.shell.getDisplay().syncExec(new ResolveWithProposed$1$1(this, this.shell, needed, op, doit));
            // Returning here applies nothing.
            if (!doit[0]) {
                return;
            }
        }
        op.run(progress.newChild(90));
    }

}
