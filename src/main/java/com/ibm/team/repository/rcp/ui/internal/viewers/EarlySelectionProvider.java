/*
 * Keeps a requested selection alive as a filter, so that elements which appear later can still be
 * selected. setSelection stores an IFilter in requestedSelection and selects each visible element
 * the filter accepts. The element listener then runs each later addition through the same filter
 * and appends the accepted ones to the underlying provider's selection. A selection change that
 * arrives while no re-selection is running resets the filter to the default tester. A nesting
 * counter suspends events during these updates, and the outermost resume fires a single event only
 * if the selection differs from the snapshot taken when suspension began.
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

/**
 * A selection provider that filters re-sets a selection as it is
 * added to the selection.
 * 
 */
public class EarlySelectionProvider implements ISelectionProvider {
    /**
     * List of listeners to notify
     */
    List listeners = new ArrayList();

    /**
     * The underlying selection provider
     */
    ISelectionProvider originalSelection;

    /**
     * The underlying element collection
     */
    ISetWithListeners visibleElements;

    /**
     * set if a re-selection event is in progress
     */
    int firingSelectionChange = 0;

    /**
     * Listener that is called whenever there is some kind of selection change
     * in the provider.
     */
    private ISelectionChangedListener listener = new ISelectionChangedListener() {
        public void selectionChanged(SelectionChangedEvent event) {
            // Changes made by this class run inside disableEvents, so the counter is nonzero then.
            // A zero counter means the change came from outside, and the stored filter is replaced
            // by the default tester so it no longer governs later additions.
            if (firingSelectionChange == 0)
                requestedSelection = NullSelectionTester.getDefault();
            doFireSelectionChange(event.getSelection());
        }
    };
    /**
     * Filter from the most recent setSelection; processAdds tests each newly added element against
     * it through inSelection.
     */
    IFilter requestedSelection = NullSelectionTester.getDefault();

    /**
     * Snapshot taken by the outermost disableEvents(true) and compared on the matching resume; it
     * is null while events are not suspended.
     */
    private ISelection savedSelection;
    /**
     * Listener that is called whenever there is an addition of an element to
     * the source.
     */
    private ISetListener elementListener = new ISetListener() {
        // Only additions are handled; removals from the set leave the selection alone here.
        public void changed(SetDiff diff) {
            if (!diff.getAdditions().isEmpty()) {
                processAdds(diff.getAdditions().toArray());
            }
        };
    };

    public EarlySelectionProvider(ISelectionProvider provider,
            ISetWithListeners knownElements) {
        originalSelection = provider;
        visibleElements = knownElements;
        // Both listeners are registered only when a provider is given; with null, selection
        // changes and additions are not tracked.
        if (originalSelection != null) {
            originalSelection.addSelectionChangedListener(listener);
            visibleElements.addListener(elementListener);
        }
    }

    /**
     * Tells this selection provider that the state has changed.
     * <p>
     * Sends a selection changed event to all listeners.
     * </p>
     */
    protected void updateSelection() {
        IStructuredSelection result = computeSelection();
        doFireSelectionChange(result);
    }

    /**
     * The cast throws ClassCastException if the underlying provider returns a selection that is
     * not an IStructuredSelection.
     */
    private IStructuredSelection computeSelection() {
        return (IStructuredSelection) originalSelection.getSelection();
    }

    /**
     * Unhooks both listeners and resets the stored filter to the default tester.
     */
    public void dispose() {
        originalSelection.removeSelectionChangedListener(listener);
        visibleElements.removeListener(elementListener);
        requestedSelection = NullSelectionTester.getDefault();
    }

    public final void addSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the underlying provider's selection unchanged; the requested filter only affects
     * what gets pushed into it.
     */
    public ISelection getSelection() {
        return originalSelection.getSelection();
    }

    public final void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends a selection changed event to all listeners.
     * 
     * @param selection the selection
     */
    protected void doFireSelectionChange(ISelection selection) {
        // Suppressed while suspended, but the outermost disableEvents(false) compares against the
        // saved snapshot and fires then if the selection changed.
        if (firingSelectionChange != 0)
            return;
        SelectionChangedEvent e = new SelectionChangedEvent(this, selection);

        // Iterates over a copy, so a listener may add or remove listeners during notification
        // without disturbing the loop.
        Object[] listenersArray = listeners.toArray();
        for (int i = 0; i < listenersArray.length; i++) {
            ISelectionChangedListener l = (ISelectionChangedListener) listenersArray[i];
            // A listener that throws is logged, and the remaining listeners are still notified.
            try {
                l.selectionChanged(e);
            } catch (RuntimeException ex) {
                StatusUtil.log(getClass(), ex);
            }
        }
    }

    /**
     * Appends to the current selection; a null provider or a non-structured current selection
     * leaves it unchanged. Repeats in the combined list are harmless because doSetSelection
     * compares as sets.
     */
    private void addToSelection(Set toAdd) {
        ISelection current;
        if (originalSelection != null) {
            current = originalSelection.getSelection();

            if (current instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) current;
                List elements = new ArrayList();
                elements.addAll(ss.toList());
                elements.addAll(toAdd); 
                doSetSelection(elements);
            }
        }
    }

    /**
     * When called from doSetSelection, events are suspended, so the callback from the underlying
     * provider does not fire a second event.
     */
    protected void notifyViewer(IStructuredSelection newSelection) {
        originalSelection.setSelection(newSelection);
        originalSelection.getSelection();
    }

    protected boolean inSelection(Object entry) {
        return requestedSelection.select(entry);
    }

    public void setSelection(ISelection selection) {
        // A structured selection becomes a set of its elements, passed on as a RowSelectionTester;
        // any other selection type is ignored.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            List selectedEntries = ss.toList();
            HashSet selectionSet = new HashSet();
            selectionSet.addAll(selectedEntries);
            setSelection(new RowSelectionTester(selectionSet));
        }
    }

    /**
     * The filter is stored even when it accepts elements not yet in visibleElements. Those
     * elements are not selected now; processAdds selects them if they are later reported as added
     * and the filter accepts them. Events are suspended throughout, so the whole update fires at
     * most one event.
     */
    public void setSelection(IFilter selectionTester) {
        try {
            disableEvents(true);
            if (selectionTester == null)
                selectionTester = NullSelectionTester.getDefault();
            requestedSelection = selectionTester;
            ArrayList newSelection = new ArrayList();
            if (visibleElements != null) {
                for (Iterator elements = visibleElements.toCollection().iterator(); elements.hasNext();) {
                    Object next = elements.next();
                    if (selectionTester.select(next)) {
                        newSelection.add(next);
                    }
                }
            }
            doSetSelection(newSelection);
        } finally {
            disableEvents(false);
        }
    }

    /**
     * Pushes newSelection only when it differs from the current one as a set, ignoring order and
     * repeats. For example, old {a, b} and new [b, a, a] both give sets of size 2, and each new
     * element is already selected, so nothing is pushed; new [a, c] finds c missing and pushes [a,
     * c].
     */
    private void doSetSelection(Collection newSelection) {
        try {
            disableEvents(true);
            HashSet oldSelectedElements = new HashSet();
            ISelection oldSel = getSelection();
            if (oldSel instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection) oldSel;
                oldSelectedElements.addAll(ss.toList());
            }
            HashSet newSelectedElements = new HashSet();
            newSelectedElements.addAll(newSelection);
            boolean foundDifference = false;
            if (oldSelectedElements.size() != newSelectedElements.size()) {
                foundDifference = true;
            }
            for (Iterator iterator = newSelection.iterator(); !foundDifference && iterator.hasNext();) {
                Object next = iterator.next();
                if (!oldSelectedElements.contains(next)) {
                    foundDifference = true;

                }
            }
            if (foundDifference) {
                notifyViewer(new StructuredSelection(newSelection.toArray()));
            }
        } finally {
            disableEvents(false);
        }
    }

    /**
     * The set is created only once an element is accepted, so a batch with no accepted elements
     * does not touch the selection.
     */
    private void processAdds(Object[] added) {
        Set toAdd = null;
        for (int i = 0; i < added.length; i++) {
            Object object = added[i];
            if (inSelection(object)) {
                if (toAdd == null)
                    toAdd = new HashSet();
                toAdd.add(object);
            }
        }
        if (toAdd != null) {
            addToSelection(toAdd);
        }
    }

    /**
     * Suspends (true) or resumes (false) selection events. Calls nest; when the
     * outermost call resumes, an event is fired if the selection has changed.
     * 
     * @param b true to suspend, false to resume
     */
    public void disableEvents(boolean b) {
        // Calls must be balanced; each caller here pairs them in try/finally. For example, two
        // nested suspends raise the counter to 2, only the first stores the snapshot, and only the
        // second resume, which brings the counter back to 0, may fire an event.
        if (b) {
            if (firingSelectionChange == 0)
                savedSelection = getSelection();
            firingSelectionChange++;
        } else {
            firingSelectionChange--;
            if (firingSelectionChange == 0) {
                ISelection newSelection = getSelection();
                // No event fires when the snapshot was null, and equals decides whether the
                // selection changed, so an equal selection fires nothing.
                if (savedSelection != null && !savedSelection.equals(newSelection))
                    doFireSelectionChange(newSelection);
                savedSelection = null;
            }
        }
    }

}
