/*
 * Presents another selection provider's selection with the elements the filter rejects removed.
 * While allocated, it listens to the wrapped provider and re-fires each change as a filtered
 * selection. getSelection filters on demand, so both paths apply the same rule through
 * getFilteredSelection.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public final class FilteredSelectionProvider extends AbstractSelectionProvider {

    private ISelectionProvider toFilter;
    private IFilter theFilter;
    private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            // Fires on every underlying change, even when filtering leaves the result the same as
            // before.
            fireSelectionChangedEvent(getFilteredSelection(event.getSelection(), theFilter));
        }
    };

    public FilteredSelectionProvider(ISelectionProvider theSelectionProvider, IFilter theFilter) {
        this.toFilter = theSelectionProvider;
        this.theFilter = theFilter;
    }

    @Override
    protected void allocate() {
        toFilter.addSelectionChangedListener(selectionChangedListener);
        super.allocate();
    }

    @Override
    protected void deallocate() {
        toFilter.removeSelectionChangedListener(selectionChangedListener);
        super.deallocate();
    }

    /**
     * A first pass only looks for a rejected element and stops at the first one. If none is found,
     * the original selection object is returned as is, which also covers empty and non-structured
     * selections. Otherwise a new selection keeps the accepted elements in their original order:
     * [a, b, c] with b rejected gives [a, c].
     */
    public static ISelection getFilteredSelection(ISelection selection, IFilter toApply) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection toFilter = (IStructuredSelection) selection;
            boolean hasFilteredNodes = false;
            for (Iterator iter = toFilter.iterator(); iter.hasNext();) {
                Object next = iter.next();
                if (!toApply.select(next)) {
                    hasFilteredNodes = true;
                    break;
                }
            }
            if (hasFilteredNodes) {
                ArrayList resultCollection = new ArrayList();
                Object[] resultArray = toFilter.toArray();
                for (int i = 0; i < resultArray.length; i++) {
                    Object object = resultArray[i];
                    if (toApply.select(object)) {
                        resultCollection.add(object);
                    }
                }
                return new StructuredSelection(resultCollection);
            } else {
                return selection;
            }
        } else {
            return selection;
        }
    }

    public ISelection getSelection() {
        return getFilteredSelection(toFilter.getSelection(), theFilter);
    }
}
