package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

/**
 * A drop target that can show and remove drop feedback.
 *
 */
public interface IFeedBackableDropTarget extends IDropTarget {
	/**
	 * setFeedBack shows the feedback for a response; removeFeedBack clears it.
	 */
	public void setFeedBack(IDropResponse response);
	public void removeFeedBack();
}
