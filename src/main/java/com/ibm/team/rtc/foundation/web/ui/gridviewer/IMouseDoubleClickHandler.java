/*
 * Single callback for a mouse double-click, returning a boolean.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.events.MouseEvent;

public interface IMouseDoubleClickHandler {
	public boolean onMouseDoubleClick(MouseEvent e);
}
