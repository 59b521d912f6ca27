package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.util.JSMap;

/**
 * A drag source that supports native drag and drop.
 */
public interface INativeDragSource extends IDragSource {

	/**
	 * Notification that a drag has started.
	 */
	public void notifyDragStart(IDragData data);

	/**
	 * Get the native drag data.
	 */
	public JSMap<Object> getNativeDragData(IDragData data);


}
