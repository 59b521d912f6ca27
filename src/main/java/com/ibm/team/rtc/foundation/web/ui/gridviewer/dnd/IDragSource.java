package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.dijit.dijit;

/**
 * Source side of a drag: it creates the data and the avatar, and is told how that same data's drag
 * ended.
 */
public interface IDragSource extends IDragable {

	/**
	 * Creates and initializes drag data that is supposed to be carried
	 * around by the drag operation.
	 */
	public IDragData createDragData();

	/**
	 * Notifies the drag source about the end of the drag operation.
	 */
	public void notifyDragCompleted(IDragData data, IDropResponse response);

	/**
	 * Notifies the drag source about the cancellation of the drag operation.
	 */
	public void notifyDragCancelled(IDragData data);

	/*
	 * Creates the avatar shown while dragging the given drag data.
	 */
	public AvatarGadget createDragAvatar(IDragData data, dijit.Position offset);
}
