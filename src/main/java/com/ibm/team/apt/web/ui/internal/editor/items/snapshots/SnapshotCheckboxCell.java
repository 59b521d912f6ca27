/*
 * Selection cell for the checkbox column. Its checkbox styling is shown only when the grid input
 * holds more than one snapshot. Enabling is done purely by adding or removing the "checkbox" CSS
 * class on an inner div.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell;

public class SnapshotCheckboxCell extends SelectionCell implements IMouseClickHandler {

    HTMLElement fCheckBoxCell = null;

    public SnapshotCheckboxCell(IPropertyColumn columnEntry, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
        super(columnEntry, (IViewEntry<SnapshotElement>) rowEntry, viewer, null);
    }

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        dojo.addClass(cellContainer, "selection");
        fCheckBoxCell = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs(), cellContainer);
        // Assumes the grid's view model input is a SnapshotElementsList. Counts all its elements,
        // including the current plan row if it is in the list.
        SnapshotElementsList snapshotElementsList = (SnapshotElementsList) fViewer.getViewModel().getInput();
        setEnabled(snapshotElementsList.getSnapshots().length > 1);
        
    }
    
    /**
     * Needs fCheckBoxCell, so it may only be called after doCreateCellContent has built the div.
     */
    protected void setEnabled(boolean enable) {
        if(enable) {
            dojo.addClass(fCheckBoxCell, "checkbox");
        } else {
            dojo.removeClass(fCheckBoxCell, "checkbox");
        }
    }
}
