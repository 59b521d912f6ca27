package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.dom.HTMLElement;

/**
 * Define the functionality that is needed to resize an element by dragging.
 */
public interface IResizeDragable extends IDragable {

	/**
	 * Start resize on the given source element.
	 *
	 * @return a new instance of a resize data or null.
	 */
	IResizeData startResize(HTMLElement element, int clientX, int clientY);

	/**
	 * Resize to the specified location.
	 */
	public void onResizeDrag(IResizeData data, int clientX, int clientY);

	/**
	 * Do the resize operation.
	 */
	public void doResize(IResizeData data, int clientX, int clientY);

	/**
	 * Cancels the resize.
	 */
	public void cancelResize(IResizeData data);

	/*
	 * Creates the resize avatar
	 */
	public AvatarGadget createResizeAvatar(IResizeData data);
}
