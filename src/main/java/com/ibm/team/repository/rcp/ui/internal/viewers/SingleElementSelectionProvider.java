/*
 * Holds at most one element as a structured selection and fires the inherited selection-changed
 * event on every setSelection call.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class SingleElementSelectionProvider extends AbstractSelectionProvider {

    private IStructuredSelection selection = StructuredSelection.EMPTY;

    @Override
    public ISelection getSelection() {
        return selection;
    }

    public IStructuredSelection getStructuredSelection() {
        return selection;
    }

    private static IStructuredSelection convertSelection(Object toConvert) {
        // Null maps to the empty selection, so getElement then returns null.
        if (toConvert == null) {
            return StructuredSelection.EMPTY;
        }
        return new StructuredSelection(toConvert);
    }

    public void setSelection(Object newSelection) {
        // The event fires even when the element is unchanged.
        selection = convertSelection(newSelection);
        fireSelectionChangedEvent(selection);
    }

    public Object getElement() {
        return selection.getFirstElement();
    }

}
