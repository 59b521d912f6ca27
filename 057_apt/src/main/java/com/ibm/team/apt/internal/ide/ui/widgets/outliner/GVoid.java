/*
 * A zero-size gadget that paints nothing, used as a placeholder where a tree node has no expand
 * button.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class GVoid extends SimpleGadget {
	
	public GVoid(CompositeGadget parent) {
		super(parent);
	}
	
	@Override
	protected Point arrangeContent(int x, int y, int hint, int hint2) {
		// Ignores position and hints, so layout always gives empty bounds.
		return new Point(0, 0);
	}
	
	@Override
	public int computeMinimalWidth() {
		return 0;
	}
	
	public void paint(GC gc, OutlineResources resources) {
	}

}
