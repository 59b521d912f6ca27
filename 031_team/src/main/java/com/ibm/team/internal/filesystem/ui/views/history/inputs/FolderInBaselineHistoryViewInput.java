package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;

import org.eclipse.jface.viewers.IFilter;

/**
 * History view input that represents a folder in a baseline.
 *
 */
public class FolderInBaselineHistoryViewInput extends AbstractFolderHistoryViewInput {

    /**
     * Create a new history view Input associated with an item.
     * 
     * @param itemId the item the input is based on.
     * 
     */
    public FolderInBaselineHistoryViewInput(FolderItemWrapper itemId,IFilter selectionTester) {
        super(itemId,selectionTester);
    }


    /**
     * Always returns null, whatever namespace is passed. A folder in a baseline offers no
     * flow-target input.
     */
    public AbstractHistoryViewInput getHistoryInputForCurrentFlowTarget(ItemNamespace namespace) {
        return null;
    }

}
