/*
 * Adds the selected items to a folder that the user picks. canEnable is overridden to return true,
 * so unlike the base action it stays enabled for selections in the all node and in expanded query
 * nodes, subject only to the validator.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.AbstractFolderOperation;
import com.ibm.team.internal.filesystem.ui.operations.AddToFolderOperation;
import com.ibm.team.internal.filesystem.ui.picker.ItemContainerPicker;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;

public class AddToFolderAction extends AbstractFolderAction {

    public final static String ACTION_ID = "com.ibm.team.filesystem.actions.addToFolder"; //$NON-NLS-1$
    
    @Override
    protected String getOperationName() {
        return Messages.AddToFolderAction_OperationName;
    }
    
    @Override
    protected boolean canEnable(ISelection selection) {
        return true;
    }

    @Override
    protected AbstractFolderOperation getConfiguredOperation(SelectionValidator validator) {
        AddToFolderOperation operation = new AddToFolderOperation();
        for (SelectionValidator.ItemWrapper wrapper : validator.getItems()) {
            // Each selected item is added under the target folder's owner and item, not under the
            // item's own owner.
            operation.add(target.getOwner(), target.getItem(), wrapper.getItem());
        }
        return operation;
    }

    @Override
    protected boolean pickTarget(Shell shell, SelectionValidator validator) {
        List<FolderNode> selectedFolders;
        // The picker arguments depend on the selection: a contributor owner is passed as the
        // contributor; for a snapshot the logged-in contributor is passed; for a folder only the
        // owner list; otherwise both the owner list and the logged-in contributor.
        if (validator.getOwner() instanceof IContributorHandle) {
            selectedFolders = ItemContainerPicker.pickFolder(shell, validator.getRepository(), null, (IContributorHandle)validator.getOwner(), false);
        }
        else if (validator.hasSnapshot()) {
        	// TODO what options do we have when adding to another user's snapshot?
            selectedFolders = ItemContainerPicker.pickFolder(shell, validator.getRepository(), validator.getRepository().loggedInContributor(), false);
        }
        else if (validator.hasFolder()) {
        	selectedFolders = ItemContainerPicker.pickFolder(shell, validator.getRepository(), Collections.singletonList(validator.getOwner()), null, false);
        }
        else {
        	// TODO what options do we have when adding files from another user's snapshot?
        	selectedFolders = ItemContainerPicker.pickFolder(shell, validator.getRepository(), Collections.singletonList(validator.getOwner()), validator.getRepository().loggedInContributor(), false);
        }
        // Only the first picked folder is used; an empty result returns false, so run never asks
        // for confirmation or enqueues anything.
        if (!selectedFolders.isEmpty()) {
            target = selectedFolders.get(0);
            return true;
        }
        return false;
    }
}
