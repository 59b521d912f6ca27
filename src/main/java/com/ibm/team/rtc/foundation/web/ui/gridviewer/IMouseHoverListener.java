/*
 * Called with the hovered element; returns a boolean.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.HTMLElement;

public interface IMouseHoverListener {
	public boolean onMouseHover(HTMLElement triggerNode);
}
