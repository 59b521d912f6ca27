package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.HTMLElement;

/**
 * Provides the element bounding the grid viewer. It can also force focus onto a row's first
 * focusable element, in either div or table rows.
 */
public interface IFocusElementProvider {

	/**
	 * Get the element that describes the bounds of the grid viewer.
	 */
	public HTMLElement getFocusElement();
	
	/**
	 * Force set focus to the first focusable element of this row.
	 * 
	 * @param isInlineDiv
	 * 				true if the row is an div row
	 * 				false if the row is an table row.
	 * @param keepLastFocusedElement
	 * 				keep last focus, skip setting focus
	 * @return focus has been set.
	 */
	public boolean nextFocusElement(boolean isInlineDiv, boolean keepLastFocusedElement);
}
