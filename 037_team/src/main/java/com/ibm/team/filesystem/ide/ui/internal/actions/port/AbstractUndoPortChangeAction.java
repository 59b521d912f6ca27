/*
 * Base for port actions that undo changes. It supplies a warning dialog that offers undo, cancel
 * and, when allowed, mark as unresolved, along with the job names and the dilemma handler. The
 * dialog maps whichever button is pressed onto fixed result constants, so callers can compare the
 * code returned by open() with UNDO_CHANGES, MARK_AS_UNRESOLVED or CANCEL whether two or three
 * buttons are shown.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractUndoPortChangeAction extends AbstractPortAction {
    /**
     * Dialog used to confirm whether the user wants to abort an update/undo
     */
    protected static class UndoPortChangeDialog extends MessageDialog {        
        public final static int UNDO_CHANGES = 0;
        /**
         * MARK_AS_UNRESOLVED is 2 and CANCEL is 1 so that a two-button dialog needs no remapping:
         * abort is button 0 and Cancel is button 1.
         */
        public final static int MARK_AS_UNRESOLVED = 2;
        public final static int CANCEL = 1;
                
        /**
         * Kept so that buttonPressed knows whether the three-button layout, which needs remapping,
         * is in use.
         */
        private boolean fisMarkAsUnresolvedAllowed;

        public UndoPortChangeDialog(Shell shell, boolean isMarkAsUnresolvedAllowed) {
            // The default index is used here as a button position, not as a result code.
            super(shell, Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_TITLE, null, getDialogMessage(isMarkAsUnresolvedAllowed), 
                    MessageDialog.WARNING, getDialogButtonLabels(isMarkAsUnresolvedAllowed), getDefaultIndex(isMarkAsUnresolvedAllowed));
            
            fisMarkAsUnresolvedAllowed = isMarkAsUnresolvedAllowed;
        }

        private static String getDialogMessage(boolean isMarkAsUnresolvedAllowed) {
            if (isMarkAsUnresolvedAllowed) {
                // The two message parts are separated by a blank line.
                return Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_MESSAGE1 +  "\n\n" + //$NON-NLS-1$
                       Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_MESSAGE2;
            } else {
                return Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_MESSAGE1;
            }
        }

        private static String[] getDialogButtonLabels(boolean isMarkAsUnresolvedAllowed) {
            if (isMarkAsUnresolvedAllowed) {
                return new String[] { Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_ABORT_OPTION, 
                                      Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_MARK_AS_UNRESOLVED_OPTION, 
                                      Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_CANCEL_OPTION };
            } else {
                return new String[] { Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_ABORT_OPTION, 
                                      Messages.AbstractUndoPortChangeAction_UNDO_DIALOG_CANCEL_OPTION };
            } 
        }

        /**
         * Either value selects the Cancel button as the default: 2 is the third button in the
         * three-button layout, and 1 is the second button in the two-button layout.
         */
        private static int getDefaultIndex(boolean isMarkAsUnresolvedAllowed) {
            if (isMarkAsUnresolvedAllowed) {
                return MARK_AS_UNRESOLVED;
            } else {
                return CANCEL;
            }
        }
                      
        @Override
        public int open() {
            return super.open();
        }
        
        /**
         * Only undo and mark as unresolved count as results to act on; CANCEL and any other code
         * give false.
         */
        public boolean isValidResult(int dialogResult) {
            if (dialogResult == UNDO_CHANGES || dialogResult == MARK_AS_UNRESOLVED) {
                return true;
            }
            return false;
        }
        
        @Override
        protected void buttonPressed(int buttonId) {
            // With three buttons the Mark As Unresolved button is second and Cancel third,
            // so their indices are swapped to match the result constants.
            if (fisMarkAsUnresolvedAllowed) {
                // In the three-button layout, pressing Cancel (position 2) becomes CANCEL (1) and
                // pressing Mark As Unresolved (position 1) becomes MARK_AS_UNRESOLVED (2);
                // position 0 passes through unchanged.
                int newReturnCode = buttonId;
                switch (buttonId) {
                    case(MARK_AS_UNRESOLVED):
                        newReturnCode = CANCEL;
                        break;
                    case(CANCEL):
                        newReturnCode = MARK_AS_UNRESOLVED;
                        break;
                }
                setReturnCode(newReturnCode);
            } else {
                // In the two-button layout the positions already equal the result constants.
                setReturnCode(buttonId);
            } 
            close();
        }
        
        @Override
        protected void handleShellCloseEvent() {
            super.handleShellCloseEvent();
            // Set after the superclass handling so that closing the window always reports CANCEL.
            setReturnCode(CANCEL);
        }
    }

    // Use the default dialog handler.
    protected static UpdateCurrentPatchDilemmaHandler getUpdateCurrentPortDilemmaHandler(Shell shell) {
        // The shell argument is not used; every caller gets the same default handler.
        return UpdateCurrentPatchDilemmaHandler.getDefault();
    }

    /**
     * Job title for the undo operation.
     */
    protected static String getUndoJobName() {
        return Messages.AbstractUndoPortChangeAction_UNDO_JOB_NAME;
    }
    
    /**
     * Job title for the mark-as-unresolved operation.
     */
    protected static String getMarkAsUnresolvedJobName() {
        return Messages.AbstractUndoPortChangeAction_MARK_AS_UNRESOLVED_JOB_NAME;
    }
}
