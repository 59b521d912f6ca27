/*
 * Supplies the UI handlers and message texts a discard operation uses. These are warning prompts
 * for discard and suspend problems on the context's shell, and a patch handler of its own. They
 * also include the strings the base class shows for pending patch, conflict and initial baseline
 * errors, and as its dialog title.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.operations.SuspendDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnDiscardUser;
import com.ibm.team.internal.filesystem.ui.util.WarnSuspendUser;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

public class StandardDiscardDilemmaHandler extends DiscardDilemmaHandler {

    /**
     * Fully qualified because the base class in this package has the same simple name,
     * DiscardDilemmaHandler.
     */
    private com.ibm.team.filesystem.client.operations.DiscardDilemmaHandler discardHandler;
    
    private ApplyPatchDilemmaHandler applyPatchHandler;
    
    private SuspendDilemmaHandler suspendDilemmaHandler;
    
    public StandardDiscardDilemmaHandler(UIContext context) {
        // context is not declared in this class; it is set first because the prompts and the patch
        // handler built below all read from it.
        this.context = context;
        this.discardHandler = new WarnDiscardUser(context.getShell(), Messages.StandardDiscardDilemmaHandler_0);
        this.suspendDilemmaHandler = new WarnSuspendUser(context.getShell(), Messages.StandardDiscardDilemmaHandler_1);
        // Each discard handler gets its own patch handler, so its record of non-text changes is
        // not shared with other handlers.
        this.applyPatchHandler = new StandardApplyPatchDilemmaHandler(context);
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

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.changes.actions.DiscardDilemmaHandler#getPendingPatchErrorMessage()
	 */
	@Override
	protected String getPendingPatchErrorMessage() {
		return Messages.StandardSuspendDilemmaHandler_pendingPatchDiscardErrorMessage;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.changes.actions.DiscardDilemmaHandler#getConflictErrorMessage()
	 */
	@Override
	protected String getConflictErrorMessage() {
		return Messages.StandardDiscardDilemmaHandler_4;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.changes.actions.DiscardDilemmaHandler#getInitialBaselineErrorMessage()
	 */
	@Override
	protected String getInitialBaselineErrorMessage() {
		return Messages.StandardDiscardDilemmaHandler_3;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.filesystem.ui.changes.actions.DiscardDilemmaHandler#getDialogTitle()
	 */
	@Override
	protected String getDialogTitle() {
		return Messages.StandardDiscardDilemmaHandler_2;
	}

    
}
