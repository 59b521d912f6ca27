/*
 * Called when the pointer enters or leaves an element; each returns a boolean.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.HTMLElement;

public interface IMouseOverListener {
	public boolean onMouseEnter(HTMLElement triggerNode);
	public boolean onMouseLeave(HTMLElement triggerNode);
}
