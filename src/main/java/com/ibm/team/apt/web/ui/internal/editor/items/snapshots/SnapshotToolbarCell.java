/*
 * Renders a grid cell for the snapshots table whose content is a toolbar gadget wrapped in a div
 * with the rowToolbar class.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarGadget;

public class SnapshotToolbarCell extends ToolbarCell {
    private ToolbarGadget fToolbarGadget;
    
    public SnapshotToolbarCell(IPropertyColumn columnEntry, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
        // The row entry is passed to the superclass as a raw IViewEntry to match its parameter
        // type.
        super(columnEntry, (IViewEntry) rowEntry, viewer);
    }
    
    @Override
    protected void doCreateCellContent(HTMLElement cellContainer) {
        // dojo.create with cellContainer as reference node already inserts the div there; the
        // later appendChild moves that same node to the container's end.
        HTMLElement rowToolbarDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("rowToolbar"),
                                                              cellContainer);
        dojo.place(fToolbarGadget.createGadget(), rowToolbarDiv);
        cellContainer.appendChild(rowToolbarDiv);
    }
}
