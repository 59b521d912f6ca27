package com.ibm.team.rtc.foundation.web.ui.gridviewer;

/**
 * Cell that can return to its edit mode after its gadget is recreated.
 */
public interface IEditableCell {
	/**
	 * restore a previous edit mode if the cell's gadget were destroyed
	 * or recreated.
	 */
	public void restoreEditMode();
}
