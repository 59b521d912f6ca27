/*
 * Shows date range text for each row. Elements that carry their own date range give it against the
 * allocation root, with a " | " suffix. Plan items give their scheduled time span, and any other
 * row shows empty text. The unassigned contributor row gets no content at all. The root element
 * comes from the viewer input at construction.
 */
package com.ibm.team.tpt.web.ui.allocation.internal.grid.cells;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.tpt.web.ui.allocation.internal.AllocationUtils;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.AllocationRootElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.ContributorElement;
import com.ibm.team.tpt.web.ui.allocation.internal.grid.elements.IDateRangeElement;

/**
 * A grid viewer cell gadget that displays date ranges in the grid viewer
 *
 */
public class DateRangeCell extends CellGadget {
	
	private AllocationRootElement fAllocationRootElement;

	/**
	 * Constructor of Date Range Cell
	 * 
	 * @param column
	 * @param rowEntry
	 * @param viewer
	 */
	public DateRangeCell(IPropertyColumn column,
			IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		fAllocationRootElement = (AllocationRootElement) ((AllocationRootElement) fViewer.getViewModel().getInput());
	}
	
	protected void doCreateCellContent(HTMLElement cellContainer) {
		
		// Returns before creating the label container, so unassigned rows have no empty dateRange
		// div either.
		if(ContributorElement.isUnassignedContributor((IMappable) fRowEntry.getElement())){
				return;
		}
		String dateRange = getDateRange();
		HTMLElement labelContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("labelContainer"), cellContainer);
		dojo.addClass(labelContainer, "dateRange");
		dojo.place(dojo.doc.createTextNode(dateRange), labelContainer);
	}

	protected String getDateRange() {
		String dateRange = "";
		// Checked before IPlanElement, so an element that is both uses its own date range.
		if(fRowEntry.getElement() instanceof IDateRangeElement) { 
			IDateRangeElement element = (IDateRangeElement) fRowEntry.getElement();
			dateRange = element.getDateRange(fAllocationRootElement) + " | "; 
		}
		else if(fRowEntry.getElement() instanceof IPlanElement){
			IPlanElement workItemElement = (IPlanElement) fRowEntry.getElement();
			ITimespan wiTimeSpan = (ITimespan) workItemElement
					.getAttributeValue(IPlanItem.SCHEDULED_TIME);
			// A plan item without a scheduled time span shows "Not scheduled" instead of dates.
			if (wiTimeSpan == null) {
				dateRange = "Not scheduled";
			} else {
				// Start and end are converted through their millisecond times into JavaScript
				// dates before formatting.
				JSDate startDate = new JSDate(wiTimeSpan.getStart().getTime());
				JSDate endDate = new JSDate(wiTimeSpan.getEnd().getTime());
				dateRange = AllocationUtils.getDateRange(startDate,endDate);
			}
		}
		// Empty when the element is neither kind, which gives an empty text node.
		return dateRange;
	}

}
