/*
 * Flattens an iterator over sorted sets of plan mode states into one iterator over their elements,
 * walking each set in its sorted order and the sets in the outer iterator's order.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import java.util.Iterator;
import java.util.SortedSet;

class OutlinePage$PlanModeStructure$2 implements Iterator<PlanModeState> {
    private Iterator<PlanModeState> fCurrentDelegate;
    final OutlinePage.PlanModeStructure structure;
    private final Iterator outerDelegate;
    
    OutlinePage$PlanModeStructure$2(OutlinePage.PlanModeStructure _structure, Iterator _outerDelegate) {
        structure = _structure;
        outerDelegate = _outerDelegate;
    }
    
    private void ensureDelegate() {
        // Moves to the next set only when there is no current inner iterator or it has no elements
        // left, and advances at most one set per call.
        if ((fCurrentDelegate == null || !fCurrentDelegate.hasNext()) && outerDelegate.hasNext()) {
            fCurrentDelegate = ((SortedSet<PlanModeState>) outerDelegate.next()).iterator();
        }
    }
    
    public boolean hasNext() {
        ensureDelegate();
        // Returns false when the outer iterator was empty from the start, or when the inner
        // iterator still has nothing after the advance.
        if (fCurrentDelegate == null || !fCurrentDelegate.hasNext()) {
            return false;
        }
        return true;
    }

    public PlanModeState next() {
        ensureDelegate(); 
        return (PlanModeState) fCurrentDelegate.next();
    }

    public void remove() {
        // Removes the last returned element from the set it came from, as far as that set's
        // iterator allows.
        fCurrentDelegate.remove();
    }
}
