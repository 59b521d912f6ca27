/*
 * Pairs the dragged data with the pointer location being tested for a drop.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

public class DropEvent {
	
	public final IDragData dragData;
	public final MoveEvent location;
	
	public DropEvent(IDragData dragData, MoveEvent location) {
		this.dragData= dragData;
		this.location= location;
	}
}
