package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

/**
 * Created by IResizeDragable.startResize and handed back to that draggable's drag, resize and
 * cancel calls.
 */
public interface IResizeData {

	/**
	 *	Defines the resize operation that can be performed.
	 */
	public enum ResizeType {
		/** Indicates that the start of the dragging did not touch a resizeable area. */
		None,
		/** Indicates a move operation i.e. the element is supposed to be moved within its parent. */
		Move,
		/** Indicates that the element is supposed to be resized horizontally. */
		Horizontal,
		/** Indicates that the element is supposed to be resized vertically. */
		Vertical,
		/** Indicates that the element is panned. */
		Pan
	}

	public ResizeType getResizeType();

}
