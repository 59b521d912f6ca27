/*
 * Reports a failed change-set discard to the user and then cancels the operation.
 * notifyDiscardFailed picks a dialog by FailureReason and shows it on the display thread with
 * syncExec, so the caller waits until the dialog closes; it then throws
 * OperationCanceledException. For a pending patch, it also opens a port editor on each affected
 * component that has work in progress. Subclasses supply the dialog texts and the related dilemma
 * handlers, and must set context before any failure is reported.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.ide.ui.internal.actions.port.OpenPortEditorAction;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;

public abstract class DiscardDilemmaHandler {
    
    /**
     * Reasons why discarding a change set failed
     */
    public enum FailureReason {
        INITIAL_BASELINE,
        CONFLICT,
        PENDING_PATCH
    }
    
    /**
     * Actions possible
     */
    public enum DiscardFailedResult {
        REVERSE,
    }

    /**
     * Supplies the display, shell and workbench page for every dialog and editor this handler
     * opens. It must be set before notifyDiscardFailed runs, because each listed reason
     * dereferences it.
     */
    protected UIContext context;
    
    /**
     * Notify discard failed
     * @param trouble
     * @param reason
     * @param problem
     * @param monitor 
     * @return never returns normally; throws OperationCanceledException to cancel the operation
     * @throws OperationCanceledException
     * @throws TeamRepositoryException 
     */
    public DiscardFailedResult notifyDiscardFailed(final List<ChangeSetInContextWrapper> trouble, final FailureReason reason, final TeamRepositoryException problem, IProgressMonitor monitor) throws OperationCanceledException, TeamRepositoryException {
        // The switch only decides which message the user sees; the outcome after the switch is the
        // same for every reason.
        switch (reason) {
        case INITIAL_BASELINE:
            context.getDisplay().syncExec(new Runnable() {

                public void run() {
                    // An initial-baseline failure shows a plain error with no status detail, so
                    // problem is not read in this case.
                    MessageDialog.openError(context.getShell(), getDialogTitle(), getInitialBaselineErrorMessage());
                }
            });
            break;
        case CONFLICT:
            context.getDisplay().syncExec(new Runnable() {

                public void run() {
                    // The repository exception's message becomes the status detail, so problem
                    // must be non-null for CONFLICT and PENDING_PATCH.
                    ErrorDialog.openError(context.getShell(), getDialogTitle(), 
                            getConflictErrorMessage(),
                            StatusUtil.newStatus(this, problem.getMessage()));
                }
            });
            break;
        case PENDING_PATCH:
            context.getDisplay().syncExec(new Runnable() {

                public void run() {
                    ErrorDialog.openError(context.getShell(), getDialogTitle(), 
                            getPendingPatchErrorMessage(),
                            StatusUtil.newStatus(this, problem.getMessage()));
                    // Open an editor on the pending patch
                    try {
                        // Groups component handles by namespace and then by component UUID, so
                        // each component is checked only once per namespace. For example, three
                        // wrappers that share one namespace add a single entry.
                        Map<WorkspaceNamespace, Map<UUID, IComponentHandle>> toOpen = new HashMap<WorkspaceNamespace, Map<UUID, IComponentHandle>>();
                        for (ChangeSetInContextWrapper cscw : trouble) {
                            WorkspaceNamespace ns = (WorkspaceNamespace)cscw.getNamespace();
                            Map<UUID, IComponentHandle> components = toOpen.get(ns);
                            if (components == null) {
                                components = new HashMap<UUID, IComponentHandle>();
                                toOpen.put(ns, components);
                            }
                            // The key comes from the namespace's component, not from the change
                            // set, so all wrappers in the same namespace map to that one
                            // component.
                            UUID uuid = ns.getComponentId().getItemUUID();
                            IComponentHandle handle = components.get(uuid);
                            if (handle == null) {
                                components.put(uuid, (IComponentHandle) ns.getComponentId().toHandle());
                            }
                        }
                        for (Map.Entry<WorkspaceNamespace, Map<UUID, IComponentHandle>> entry : toOpen.entrySet()) {
                            IItemManager itemManager = entry.getKey().getRepository().itemManager();
                            // One connection is fetched per namespace and reused for all of its
                            // components.
                            IWorkspaceConnection connection = (IWorkspaceConnection) entry.getKey().getConnection(monitor);
                            for (IComponentHandle componentHandle : entry.getValue().values()) {
                                // Only components with a patch in progress or a non-empty accept
                                // queue get a port editor; other components are skipped.
                                if (connection.getCurrentPatch(componentHandle) != null || connection.getAcceptQueueSize(componentHandle) > 0) {
                                    IComponent component = (IComponent) itemManager.fetchCompleteItem(componentHandle, 0, monitor);
                                    // If fetching or opening throws a TeamRepositoryException, the
                                    // remaining editors are skipped, but the error dialog has
                                    // already been shown and the cancellation below still happens.
                                    OpenPortEditorAction.openPortEditor(context.getPage(), connection, component);
                                }
                            }
                        }
                    } catch (TeamRepositoryException e) {
                        // couldn't open the port editor, that's OK
                    }
                }
            });
            break;
        default:
            break;
        }
        // Reached only after any dialog has closed, because syncExec blocks. Throwing here is how
        // every reason, including an unlisted one that hits default, aborts the discard.
        throw new OperationCanceledException();
    }

    /**
     * These four getters supply the dialog title and the text for each failure reason shown above.
     */
    protected abstract String getPendingPatchErrorMessage();

    protected abstract String getConflictErrorMessage();

    protected abstract String getInitialBaselineErrorMessage();

    protected abstract String getDialogTitle();

    /**
     * This class only declares these handler accessors and never calls them itself.
     */
    public abstract ApplyPatchDilemmaHandler getApplyPatchDilemmaHandler();

    public abstract com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler getDiscardProblemHandler();
    public abstract SuspendDilemmaHandler getSuspendProblemHandler();

    /**
     * Determine how to handle uncheckedin changes
     * @param trouble
     * @return the handling code for unchecked-in changes
     */
	public int uncheckedInChanges(Collection<IComponentHandle> trouble) {
		// Returns the same code for every input and ignores trouble; a subclass can override this
		// to decide per component.
		return 2;
	}


}
