/*
 * Drag-and-drop controller that is set up, has gadgets registered, reports whether a drag is
 * running, and is disposed.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

public interface IDragDropController {
	public void initialize();
	public void registerGadget(GridGadget newChild);
	public void dispose();
	public boolean isInDragOperation();
}
