/*
 * Presents another selection provider's selection with each element mapped through an
 * IDynamicFunction. Structured selections are rebuilt from the non-null results, so three selected
 * rows of which one converts to null become a two-element selection; other selection kinds pass
 * through as they are. The source is listened to only between allocate and deallocate, and each
 * change it reports is re-fired in converted form.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertingSelectionProvider extends AbstractSelectionProvider {

    private IDynamicFunction converter;
    private ISelectionProvider input;
    private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
        
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection sel = event.getSelection();
            fireSelectionChangedEvent(convertSelection(sel));
        }
    };
    
    
    public ConvertingSelectionProvider(ISelectionProvider input, IDynamicFunction converter) {
        this.converter = converter;
        this.input = input;
    }

    @Override
    protected void allocate() {
        input.addSelectionChangedListener(selectionChangedListener);
    }

    @Override
    protected void deallocate() {
        input.removeSelectionChangedListener(selectionChangedListener);
    }

    public ISelection getSelection() {
        ISelection originalSelection = input.getSelection();
        return convertSelection(originalSelection);
    }

    private ISelection convertSelection(ISelection originalSelection) {
        if (originalSelection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) originalSelection;
            ArrayList elements = new ArrayList();
            for (Iterator iter = ss.iterator(); iter.hasNext();) {
                Object next = iter.next();
                Object converted = converter.computeResult(next);
                if (converted != null)
                    elements.add(converted);
            }
            return new StructuredSelection(elements);
        }
        return originalSelection;
    }

    /**
     * Setting a selection is not supported; the call does nothing.
     */
    @Override
    public void setSelection(ISelection selection) {
    }

}
