/*
 * Reports whether an element can be dragged and which HTML element to drag.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.dom.HTMLElement;

public interface IDraggable {

	public boolean canDrag();

	public HTMLElement getDragHTMLElement();
}
