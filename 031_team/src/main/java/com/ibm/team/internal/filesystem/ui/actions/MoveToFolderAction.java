/*
 * Moves the selected items into a folder that the user picks. The base canEnable is kept, so the
 * action is disabled for selections in the all node or in expanded query nodes. Items that are the
 * target itself or already sit in it are left out of the operation.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.containers.common.IItemContainer;
import com.ibm.team.filesystem.ui.domain.SelectionValidator;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.operations.AbstractFolderOperation;
import com.ibm.team.internal.filesystem.ui.operations.MoveToFolderOperation;
import com.ibm.team.internal.filesystem.ui.picker.ItemContainerPicker;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class MoveToFolderAction extends AbstractFolderAction {

    public final static String ACTION_ID = "com.ibm.team.filesystem.actions.moveToFolder"; //$NON-NLS-1$
    
    @Override
    protected String getOperationName() {
        return Messages.MoveToFolderAction_OperationName;
    }
    
    @Override
    protected AbstractFolderOperation getConfiguredOperation(SelectionValidator validator) {
        MoveToFolderOperation operation = new MoveToFolderOperation();
        // The target item may be null; the parent comparison below handles that case.
        IItemContainer targetItem = target.getItem();
        operation.setTarget(targetItem);
        for (SelectionValidator.ItemWrapper wrapper : validator.getItems()) {
            boolean moveToSameItem = wrapper.getItem().sameItemId(targetItem);
            // For example, a folder picked as its own target, or an item whose parent is already
            // the target, is skipped; a null target matches items with no parent folder.
            boolean moveToSameParent =  targetItem == null ? wrapper.getParentFolder() == null : targetItem.sameItemId(wrapper.getParentFolder());
            if (!moveToSameItem && !moveToSameParent) {
                // Each move records the item's owner and current parent folder along with the
                // item.
                operation.move(wrapper.getOwner(), wrapper.getParentFolder(), wrapper.getItem());
            }
        }
        return operation;
    }
    
    @Override
    protected boolean pickTarget(Shell shell, SelectionValidator validator) {
        List<FolderNode> selectedFolders;
        // The picker arguments depend on the selection: a contributor owner, the logged-in
        // contributor for snapshots, otherwise the owner list alone.
        if (validator.getOwner() instanceof IContributorHandle) {
            selectedFolders = ItemContainerPicker.pickFolder(shell, validator.getRepository(), null, (IContributorHandle)validator.getOwner(), false);
        }
        else if (validator.hasSnapshot()) {
            selectedFolders = ItemContainerPicker.pickFolder(shell, validator.getRepository(), validator.getRepository().loggedInContributor(), false);
        }
        else {
        	selectedFolders = ItemContainerPicker.pickFolder(shell, validator.getRepository(), Collections.singletonList(validator.getOwner()), null, false);
        }
        // Exactly one folder must be picked. Picking the single selected item itself returns
        // false, so nothing runs.
        if (selectedFolders.size() == 1) {
            if (!(validator.getItems().size() == 1 
                    && validator.getItems().get(0) != null
                    && (validator.getItems().get(0)).getItem().sameItemId(selectedFolders.get(0).getItem())))
            {
                target = selectedFolders.get(0);
                return true;
            }
        }
        return false;
    }



}
