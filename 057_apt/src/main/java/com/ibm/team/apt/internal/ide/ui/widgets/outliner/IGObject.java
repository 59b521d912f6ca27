/*
 * Extends event handling with bounds, the model element, and hit testing by point.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public interface IGObject extends IEventHandler {
	
	Rectangle getBounds();
	
	OutlineItem getOutlineItem();
	
	Object getElement();
	
	IGObject findGObjectUnder(Point pos);
	
	boolean isOpenable();
}
