package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.dom.events.DataTransfer;

/**
 * Drag data provided by native drag and drop operations.
 * 
 *
 */
public interface INativeDragData extends IDragData {

	/**
	 * @return the native drag data transfer.
	 */
	public DataTransfer getDataTransfer();
}
