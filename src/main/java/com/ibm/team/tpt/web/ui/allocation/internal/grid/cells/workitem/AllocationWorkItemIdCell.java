package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.workitem;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * The work item id plan column cell.
 * 
 */
public class AllocationWorkItemIdCell extends CellGadget {

    private static final String fDefaultValue = "--"; //$NON-NLS-1$


    /**
     * Creates a new cell.
     * @param column the column this cell is presented in.
     * @param rowEntry the row entry this cell is in.
     * @param viewer the grid viewer this cell is in.
     */
    public AllocationWorkItemIdCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
        super(column, rowEntry, viewer);
    }

    /**
     * Creates the cell content if not yet created.
     */
    protected void doCreateCellContent(HTMLElement cellContainer) {
        // The row element must be a plan element that adapts to IPlanItem. The id is read from
        // that adapter.
        assert fRowEntry.getElement() instanceof IPlanElement;

        /* spacing on the left of the id */
        HTMLElement spacingDiv = (HTMLElement) dojo.create(HTMLTags.DIV, null, cellContainer);
        // A fixed 10px strip floated left pushes the id text to the right. It is created before
        // the text node so it sits to the text's left.
        dojo.style(spacingDiv, CSSAttributeName.HEIGHT, "100%"); //$NON-NLS-1$
        dojo.style(spacingDiv, CSSAttributeName.WIDTH, "10px"); //$NON-NLS-1$
        dojo.style(spacingDiv, "float", "left"); //$NON-NLS-1$ //$NON-NLS-2$

        IPlanItem planItem = (IPlanItem) ((IPlanElement) fRowEntry.getElement()).getAdapter(IPlanItem.class);

        dojo.addClass(cellContainer, "id"); //$NON-NLS-1$
        int id = planItem.getId();
        // Ids of zero or less have no real work item, so they show "--". For example, 42 shows
        // "42" and 0 shows "--".
        String displayId = id > 0 ? String.valueOf(id) : fDefaultValue;
        dojo.place(dojo.doc.createTextNode(displayId), cellContainer);
    }

}
