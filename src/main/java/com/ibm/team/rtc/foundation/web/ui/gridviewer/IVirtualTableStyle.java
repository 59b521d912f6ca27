package com.ibm.team.rtc.foundation.web.ui.gridviewer;

/**
 * Visual style that also reports the content height for a given column id.
 */
public interface IVirtualTableStyle extends IVisualStyle{
	public int getContentHeight(String columnId);
}
