package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Implementation of @see ISelectionProvider where the selection
 * can be directly modified.
 * 
 */
public class SettableSelectionProvider extends AbstractSelectionProvider {
    /**
     * Starts as EMPTY rather than null.
     */
    private ISelection selection = StructuredSelection.EMPTY;

    public void realSetSelection(ISelection newSelection) {
        // The event fires on every call, even when the selection is unchanged.
        selection = newSelection;
        fireSelectionChangedEvent(newSelection);
    }

    /*
     * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        return selection;
    }
}
