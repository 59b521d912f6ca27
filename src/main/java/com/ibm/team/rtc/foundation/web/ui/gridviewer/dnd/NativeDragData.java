/*
 * Exposes the browser's data transfer from a native drag event as drag data, reading it from the
 * stored event on each call.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.dom.events.DataTransfer;
import com.ibm.jdojo.dom.events.DragEvent;
import com.ibm.jdojo.lang.DojoObject;

public class NativeDragData extends DojoObject implements INativeDragData {

	private final DragEvent fEvent;

	public NativeDragData(DragEvent event) {
		fEvent= event;
	}

	public DataTransfer getDataTransfer() {
		return fEvent.dataTransfer;
	}
}
