package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells.workitem;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

/**
 * The work item summary plan column cell.
 * 
 */
public class AllocationWorkItemSummaryCell extends CellGadget {

    private HTMLElement fLink;

    /**
     * Creates a new cell.
     * @param column the column this cell is presented in.
     * @param rowEntry the row entry this cell is in.
     * @param viewer the grid viewer this cell is in.
     */
    public AllocationWorkItemSummaryCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
        super(column, rowEntry, viewer);
    }

    /**
     * Creates the cell content if not yet created.
     */
    protected void doCreateCellContent(HTMLElement cellContainer) {
        // The row element must be a plan element that adapts to IPlanItem.
        assert fRowEntry.getElement() instanceof IPlanElement;
        dojo.addClass(cellContainer, "summary"); //$NON-NLS-1$
        IPlanItem planItem = (IPlanItem) ((IPlanElement) fRowEntry.getElement()).getAdapter(IPlanItem.class);

        // The icon is placed before the link so it appears to the left of the summary text.
        dojo.place(PlanCellUtils.getWorkItemTypeIcon(planItem), cellContainer);
        // The link stays in fLink after the content is created.
        fLink = PlanCellUtils.getWorkItemSummaryLink(planItem);
        dojo.place(fLink, cellContainer);

    }
}
