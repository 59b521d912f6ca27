/*
 * Decides whether a view entry stays selected, given its place in the view. An entry tagged
 * PrimaryLocationTag keeps its initial selection. Any other entry is selected if it has a visible
 * child. Failing that, it is dropped when its parent is a group element or the root; otherwise it
 * keeps its initial selection.
 */
package com.ibm.team.apt.web.ui.internal.filter;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;

public class EntrySelectionHandler extends DojoObject {

    private final IViewEntry<?> fEntry;
    private final IViewModelReader fReadAccessor;
    private final boolean fIsEntrySelected;

    public EntrySelectionHandler(IViewEntry<?> entry, IViewModelReader readAccessor, boolean isEntrySelected) {
        fEntry = entry;
        fReadAccessor = readAccessor;
        fIsEntrySelected = isEntrySelected;
    }

    public boolean isSelectedInContext() {
        if (fEntry.hasTag(PrimaryLocationTag.INSTANCE)) {
            return fIsEntrySelected;
        }
        return handleOutplacedSelection();
    }

    private boolean handleOutplacedSelection() {
        for (IViewEntry<?> child : fReadAccessor.getChildren(fEntry)) {
            if (child.isVisible()) {
                return true;
            }
        }

        IViewEntry<?> parent = fReadAccessor.getParent(fEntry);

        // Reached only when no child is visible, so an entry with a visible child stays selected
        // even under a group or the root.
        if (parent.getElement() instanceof IGroupElement || parent.isRootEntry()) {
            return false;
        }
        return fIsEntrySelected;
    }
    
}
