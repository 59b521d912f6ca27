/*
 * Wraps a selection provider, forwards its selection changes to its own listeners, and keeps a
 * requested selection as a filter. When matching elements later join the visible set, they are
 * appended to the wrapped provider's selection. A nesting counter driven by disableEvents holds
 * back events while this class changes the selection. When the outermost block ends, it fires at
 * most one event, and only if the selection changed. A change made on the wrapped provider outside
 * such a block clears the requested filter.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import com.ibm.team.repository.rcp.common.collection.SetDiff;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class EarlySelectionProvider implements ISelectionProvider {
    List listeners = new ArrayList();

    ISelectionProvider originalSelection;

    ISetWithListeners visibleElements;

    /**
     * Nesting depth of disableEvents(true) calls; while it is above zero, doFireSelectionChange
     * returns without notifying anyone.
     */
    int firingSelectionChange = 0;

    /**
     * Filter from the last setSelection call; processAdds uses it to choose which newly visible
     * elements join the selection. Both dispose and outside selection changes reset it to the null
     * tester.
     */
    IFilter requestedSelection = NullSelectionTester.getDefault();

    /**
     * Selection captured when the counter leaves zero, and compared when it returns to zero to
     * decide whether to fire.
     */
    private ISelection savedSelection;

    private ISelectionChangedListener listener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            // A change arriving with the counter at zero did not come through this class, so the
            // pending request is dropped and later additions no longer extend the selection.
            if (firingSelectionChange == 0)
                requestedSelection = NullSelectionTester.getDefault();

            doFireSelectionChange(event.getSelection());
        }

    };

    private ISetListener elementListener = new ISetListener() {

        public void changed(SetDiff diff) {

            if (diff.getAdditions().isEmpty()) {
                // ignore removes
            } else {
                processAdds(diff.getAdditions().toArray());
            }

        }
    };

    public EarlySelectionProvider(ISelectionProvider provider, ISetWithListeners knownElements) {
        super();
        this.originalSelection = provider;
        this.visibleElements = knownElements;
        // Both listeners are registered only when a provider is given.
        if (originalSelection != null) {
            originalSelection.addSelectionChangedListener(listener);
            visibleElements.addListener(elementListener);
        }

    }

    protected void updateSelection() {
                
        IStructuredSelection result = computeSelection();

        doFireSelectionChange(result);
    }

    private IStructuredSelection computeSelection() {
        // The cast requires the wrapped provider to report an IStructuredSelection; any other kind
        // throws ClassCastException.
        return (IStructuredSelection) originalSelection.getSelection();
    }

    public void dispose() {
        originalSelection.removeSelectionChangedListener(listener);
        visibleElements.removeListener(elementListener);
        requestedSelection = NullSelectionTester.getDefault();
    }

    public final void addSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.add(listener);
    }

    public ISelection getSelection() {
        return originalSelection.getSelection();
    }

    public final void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.remove(listener);
    }

    protected void doFireSelectionChange(ISelection selection) {
        // Suppressed events are not lost: disableEvents(false) fires once when the outermost block
        // ends with a different selection.
        if (firingSelectionChange != 0)
            return;

        SelectionChangedEvent e = new SelectionChangedEvent(this, selection);

        // Copying the list lets a listener add or remove listeners during dispatch without
        // disturbing the loop.
        Object[] listenersArray = listeners.toArray();

        for (int i = 0; i < listenersArray.length; i++) {
            ISelectionChangedListener l = (ISelectionChangedListener) listenersArray[i];
            try {
                l.selectionChanged(e);
            } catch (RuntimeException ex) {
                // A listener that throws is logged and skipped, so the remaining listeners still
                // receive the event.
                StatusUtil.log(getClass(), ex);
            }
        }

    }

    private void addToSelection(Set toAdd) {

        if (originalSelection != null) {
            ISelection current = originalSelection.getSelection();
            if (current instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) current;
                List elements = new ArrayList();
                // The current selection is kept and the new elements are appended after it, so
                // additions never deselect anything.
                elements.addAll(ss.toList());
                elements.addAll(toAdd);
                doSetSelection(elements);
            }
        }
    }

    protected void notifyViewer(IStructuredSelection newSelection) {
        originalSelection.setSelection(newSelection);
        originalSelection.getSelection();
    }

    protected boolean inSelection(Object entry) {
        return requestedSelection.select(entry);
    }

    public void setSelection(ISelection selection) {
        // Selections that are not structured are ignored; the elements become a set-based tester
        // so they take the same path as a filter request.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            List selectedEntries = ss.toList();
    
            HashSet selectionSet = new HashSet();
            selectionSet.addAll(selectedEntries);
            
            setSelection(new RowSelectionTester(selectionSet));
        }
    }
    
    public void setSelection(IFilter selectionTester){

        try {
            // Holds back the events of the nested steps, so listeners get at most one change when
            // the finally block ends the outermost suppression.
            disableEvents(true);

            // A null filter becomes the null tester, so requestedSelection is not set to null
            // here.
            if (selectionTester == null)
                selectionTester = NullSelectionTester.getDefault();
                        
            requestedSelection = selectionTester;
            
            // Only stuff that is both on screen and that we are trying to selection should be in the selection.
            ArrayList newSelection = new ArrayList();
            // Only elements already in the visible set can be selected now; matching elements that
            // appear later are picked up by processAdds through requestedSelection.
            if (visibleElements != null)
                for (Object next : visibleElements.toCollection()) {
                    if (selectionTester.select(next)) {                 
                        newSelection.add(next);
                    }
                }

            doSetSelection(newSelection);
        } finally {
            disableEvents(false);
        }
    }

    
    private void doSetSelection(Collection newSelection) {
        
        // Don't bother reselecting if the current and new selections are the same
        try {
            disableEvents(true);        
        
            HashSet oldSelectedElements = new HashSet();
            ISelection oldSel = getSelection();
            if (oldSel instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) oldSel;
                oldSelectedElements.addAll(ss.toList());
            }
            
            // only reselect if the old and new don't match
            HashSet newSelectedElements = new HashSet();
            newSelectedElements.addAll(newSelection);
            boolean foundDifference = false;
            // A size mismatch alone proves a difference; with equal sizes, each new element must
            // be in the old set. For old {a, b} and new [b, a], the sizes match and both elements
            // are found, so the viewer is left alone.
            if (oldSelectedElements.size() != newSelectedElements.size()) {
                foundDifference = true;
            }
           
            for (Iterator iterator = newSelection.iterator(); !foundDifference && iterator.hasNext();) {
                Object next = iterator.next();
                if (!oldSelectedElements.contains(next))
                    foundDifference = true;
            }           
            
            // The wrapped provider's resulting event reaches the listener while the counter is
            // nonzero, so the requested filter survives and forwarding waits for
            // disableEvents(false).
            if (foundDifference)
                notifyViewer(new StructuredSelection(newSelection.toArray()));
        } finally {
            disableEvents(false);
        }
    }

    private void processAdds(Object[] added) {
        // Created only on the first match, so an addition with no requested elements changes
        // nothing.
        Set toAdd = null;
        for (int i = 0; i < added.length; i++) {
            Object object = added[i];
            if (inSelection(object)) {
                if (toAdd == null)
                    toAdd = new HashSet();
                toAdd.add(object);
            }
        }

        if (toAdd != null)
            addToSelection(toAdd);
    }

    /**
     * Calls must be paired, true then false, as the finally blocks do. For example, two nested
     * true calls save the selection on the first and raise the counter to 2. The first false
     * lowers it to 1 without firing; the second brings it to 0, re-reads the selection and fires
     * only if it is not equal to the saved one.
     */
    public void disableEvents(boolean b) {
        if (b) {
            if (firingSelectionChange == 0) {
                savedSelection = getSelection();
            }
            firingSelectionChange++;
        } else {
            firingSelectionChange--;
            if (firingSelectionChange == 0) {

                ISelection newSelection = getSelection();
                if (savedSelection != null && !savedSelection.equals(newSelection)) {
                    doFireSelectionChange(newSelection);
                }
                // Cleared so the next outermost block captures a fresh selection.
                savedSelection = null;
            }

        }

    }

}
