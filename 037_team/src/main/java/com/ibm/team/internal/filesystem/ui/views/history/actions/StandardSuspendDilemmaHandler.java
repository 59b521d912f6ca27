/*
 * Supplies the handler set and the suspend-specific wording used when change sets are suspended
 * from the history actions. The constructor builds one discard warner, one suspend warner and one
 * apply-patch handler from the given UI context. The getters hand back those same instances on
 * every call. The remaining overrides swap in suspend messages for pending-patch, conflict and
 * initial-baseline errors and for the dialog title.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.ApplyPatchDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.DiscardDilemmaHandler;
import com.ibm.team.filesystem.ui.changes.actions.StandardApplyPatchDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnDiscardUser;
import com.ibm.team.internal.filesystem.ui.util.WarnSuspendUser;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

public class StandardSuspendDilemmaHandler extends DiscardDilemmaHandler {

    private SuspendDilemmaHandler suspendDilemmaHandler;
    private com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler discardHandler;
    private ApplyPatchDilemmaHandler applyPatchHandler;

    public StandardSuspendDilemmaHandler(UIContext context) {
        // Stores the context in the inherited field before the shell is read from it, so the
        // handlers built below and the base class use one context.
        this.context = context;
        // The discard and suspend warners get the same shell and the same suspending-change-sets
        // message, so both prompts carry identical wording.
        discardHandler = new WarnDiscardUser(context.getShell(), Messages.StandardSuspendDilemmaHandler_suspendingChangeSets);
        suspendDilemmaHandler = new WarnSuspendUser(context.getShell(), Messages.StandardSuspendDilemmaHandler_suspendingChangeSets);
        applyPatchHandler = new StandardApplyPatchDilemmaHandler(context);
    }

    @Override
    public ApplyPatchDilemmaHandler getApplyPatchDilemmaHandler() {
        return applyPatchHandler;
    }

    @Override
    public com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler getDiscardProblemHandler() {
        return discardHandler;
    }

    @Override
    public SuspendDilemmaHandler getSuspendProblemHandler() {
        return suspendDilemmaHandler;
    }

    @Override
    protected String getPendingPatchErrorMessage() {
        return Messages.StandardSuspendDilemmaHandler_pendingPatchSuspendErrorMessage;
    }

    @Override
    protected String getConflictErrorMessage() {
        return Messages.StandardSuspendDilemmaHandler_conflictsSuspendErrorMessage;
    }

    @Override
    protected String getInitialBaselineErrorMessage() {
        return Messages.StandardSuspendDilemmaHandler_errorSuspendingText;
    }

    @Override
    protected String getDialogTitle() {
        return Messages.StandardSuspendDilemmaHandler_errorSuspendingTitle;
    }

}
