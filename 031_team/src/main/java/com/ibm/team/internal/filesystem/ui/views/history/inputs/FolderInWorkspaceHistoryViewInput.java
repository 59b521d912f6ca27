package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.jface.viewers.IFilter;

/**
 * History view input that represents a folder in a workspace.
 *
 */
public class FolderInWorkspaceHistoryViewInput extends AbstractFolderHistoryViewInput {

    
    /**
     * Create a new history view Input associated with an item.
     * 
     * @param itemId the item the input is based on.
     * 
     */
    public FolderInWorkspaceHistoryViewInput(FolderItemWrapper itemId,IFilter selectionTester) {
        super(itemId,selectionTester);
    }
    
    
    /**
     * Create a new history view Input associated with an item.
     * 
     * @param itemId the item the input is based on.
     * 
     */
    public FolderInWorkspaceHistoryViewInput(FolderItemWrapper itemId) {
        // No selection tester is given here; null is passed on to the superclass.
        this(itemId,null);
    }

    @Override
    public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace namespace) {
        // A null namespace means there is no flow target, so there is no input.
        if(namespace == null){
            return null;
        }else {
            AbstractFileSystemItemWrapper focusItem = getFocusItem();
            StateId state = focusItem.getFileItem();
            String scope = focusItem.getScope();
            String fqName = focusItem.getFQName();
            // Keeps the focus item's state, name and scope but places them in the given namespace.
            // The cast assumes newWrapper returns a folder wrapper for a folder state; any other
            // wrapper throws ClassCastException.
            FolderItemWrapper newItemWrapper = (FolderItemWrapper) AbstractFileSystemItemWrapper.newWrapper(state, fqName, namespace, scope);
            return new FolderInWorkspaceHistoryViewInput(newItemWrapper);
        }
    }
}
