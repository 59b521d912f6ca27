/*
 * Reports whether an element accepts a given drag object and which HTML element receives the drop.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.dom.HTMLElement;

public interface IDropable {

	public boolean canDrop(NativeDragHelper.DragObject dragObject);

	public HTMLElement getDropHTMLElement();
}
