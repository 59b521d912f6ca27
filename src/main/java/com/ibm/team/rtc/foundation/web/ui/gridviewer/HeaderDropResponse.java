package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DefaultDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;

/**
 * Drop response for a header drag. It also records which column moves and whether it lands before
 * the hovered column.
 */
public class HeaderDropResponse extends DefaultDropResponse {

	/**
	 * @param operation specify if the drop should effect a "move" or a "copy" at drop-time
	 * @param feedback specify if the dragged element should be moved to the drop location or replaced by a copy at drag-time
	 * @param event the triggering DropEvent
	 * @param movingColumnId the id of the moving column
	 * @param isBefore if the moving column would move to the position in front of the hovering column
	 */
	public HeaderDropResponse(int operation, int feedback, DropEvent event,
			String movingColumnId, boolean isBefore) {
		// operation and feedback are handed to DefaultDropResponse unchanged.
		super(operation, feedback, event);
		fMovingColumnId = movingColumnId;
		fIsBefore = isBefore;
	}	
	
	public final String fMovingColumnId; //the id of the moving column
	//if the dragged header should be inserted on the left side of the hovering column in the column list
	public final boolean fIsBefore; 

}
