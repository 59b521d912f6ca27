/*
 * Supplies the parts of a remove-from-folder action: a yes/no confirmation, the operation name,
 * and a RemoveFromFolderOperation filled from the validated selection. No destination folder is
 * chosen, because items are only taken out of the folders that hold them.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.AbstractFolderOperation;
import com.ibm.team.internal.filesystem.ui.operations.RemoveFromFolderOperation;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

/**
 * {@link Action} that implements removing an item from a folder.
 * <p>
 * Makes use of {@link RemoveFromFolderOperation}.
 * </p>
 */
public class RemoveFromFolderAction extends AbstractFolderAction {

    /**
     * The ID of this action.
     */
    public static final String ACTION_ID = "com.ibm.team.filesystem.actions.removeFromFolder"; //$NON-NLS-1$

    @Override
    protected boolean confirm(Shell shell, IStructuredSelection selection) {
        String title, message;
        // Only the first selected element decides the wording. A FolderNode in first place gets
        // the folder question; anything else gets the item question, even when the selection is
        // mixed.
        if(selection.getFirstElement() instanceof FolderNode) {
            title = Messages.RemoveFromFolderAction_ConfirmFolderTitle;
            message = Messages.RemoveFromFolderAction_ConfirmFolderMessage;
        } else {
            title = Messages.RemoveFromFolderAction_ConfirmItemTitle;
            message = Messages.RemoveFromFolderAction_ConfirmItemMessage;
        }
        return DialogUtil.openQuestionDialog(shell, title, message, true);
    }

    @Override
    protected String getOperationName() {
        return Messages.RemoveFromFolderAction_OperationName;
    }

    @Override
    protected AbstractFolderOperation getConfiguredOperation(SelectionValidator validator) {
        // One operation covers the whole selection and takes the owner reported by the validator.
        // Each item is removed from its own parent folder, so items from different folders can be
        // removed in one run.
        RemoveFromFolderOperation operation = new RemoveFromFolderOperation(getContext());
        operation.setOwner(validator.getOwner());
        for (SelectionValidator.ItemWrapper item : validator.getItems()) {
            operation.remove(item.getParentFolder(), item.getItem());
        }
        return operation;
    }

    @Override
    protected boolean pickTarget(Shell shell, SelectionValidator validator) {
        return true; // no target folder needs to be picked
    }

}
