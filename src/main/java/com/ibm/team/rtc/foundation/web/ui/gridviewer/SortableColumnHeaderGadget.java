/*
 * Lets a sortable column header act as a drop target for dragged column headers and reorders
 * columns on drop. canDrop accepts only HeaderDragData from the same GridViewer. It decides, from
 * the pointer's x position against this header's midpoint, whether the dragged column lands before
 * or after this one. drop then hands that decision to the IColumnMoveController the subclass
 * supplies.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IColumnMoveController;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;

public abstract class SortableColumnHeaderGadget extends ColumnHeaderGadget implements IDropTarget {

	public SortableColumnHeaderGadget(IColumn column, GridViewer viewer) {
		super(column, viewer);
	}
	
	@Override
	public IDropResponse canDrop(DropEvent event) {
		if (!(event.dragData instanceof HeaderDragData)) {
			// Returning null refuses the drop, both for other kinds of drag data and for headers
			// dragged from another grid.
			return null;
		}
		HeaderDragData dragData = (HeaderDragData)event.dragData;
		if (dragData.getGridViewer() != fViewer) { // check same grid
			return null;
		}
		// A pointer left of the midpoint means before. For example, a midpoint of 150 with clientX
		// 120 gives isBefore true and feedback side 8. A pointer exactly at the midpoint counts as
		// after.
		boolean isBefore = event.location.clientX < dragData.getMiddleXPoint(this).intValue();
		// feedback side: 8 before the column, 16 after it
		int feedbackSide = isBefore ? 8 : 16;
		return new HeaderDropResponse(1, feedbackSide, event, dragData.getColumnId(), isBefore);
	}

	@Override
	public boolean drop(IDropResponse dropResponse) {
		if (dropResponse != null && dropResponse instanceof HeaderDropResponse) {
			HeaderDropResponse headerDropResponse = (HeaderDropResponse) dropResponse;
			// Moves the dragged column next to this header's column and returns the controller's
			// result.
			return getColumnMoveController().moveColumn(headerDropResponse.fMovingColumnId, fColumn.getId(), headerDropResponse.fIsBefore);	
		}
		return false;
	}
	
	/**
	 * Supplies the controller that performs the move; it is looked up on each drop.
	 */
	protected abstract IColumnMoveController getColumnMoveController();

}
