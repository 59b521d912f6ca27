/*
 * Single callback for a mouse click, returning a boolean.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.events.MouseEvent;

public interface IMouseClickHandler {
	public boolean onMouseClick(MouseEvent e);
}
