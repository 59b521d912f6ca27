/*
 * Carries the state of one column-header drag: the id of the moving column, the grid viewer, and a
 * cache of each header's horizontal midpoint in page coordinates, keyed by column id.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDragData;

public class HeaderDragData extends DojoObject implements IDragData{

	public HeaderDragData(String movingColumnId, GridViewer gridViewer) {
		this.fMovingColumnId = movingColumnId;
		this.fGridViewer = gridViewer;
		fMiddlePoints = new JSMap<Integer>();
	}	
	
	public String getColumnId() {
		return fMovingColumnId;
	}

	/**
	 * Cache a header gadget's middle point to reduce computation. 
	 * @param gadget
	 */
	public Integer getMiddleXPoint(ColumnHeaderGadget gadget) {
		// Each header is measured once and then reused for the life of this object, so a header
		// that moves during the same drag keeps its first midpoint. For example, x=100 and w=80
		// gives 140.
		Integer result = fMiddlePoints.get(gadget.fColumn.getId());
		if (result == null) {
			dojo.Coordinates coordinates = dojo.position(gadget.fGadgetNode);
			result = coordinates.x + coordinates.w / 2;
			fMiddlePoints.put(gadget.fColumn.getId(), result);
		}
		return result;
	}

	public GridViewer getGridViewer() {
		return this.fGridViewer;
	}
	
	private final String fMovingColumnId;
	private final GridViewer fGridViewer;

	private JSMap<Integer> fMiddlePoints;

}
