/*
 * Base for leaf gadgets whose hit tests return the gadget itself when the point lies inside its
 * bounds, and null otherwise.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.graphics.Point;

public abstract class SimpleGadget extends Gadget {
	
	protected SimpleGadget(CompositeGadget parent) {
		super(parent);
	}
	
	public IEventHandler findEventHandlerUnder(Point panePoint, int context) {
		// context 1 checks the whole bounds, context 2 only the content bounds
		if ((context == 1 && getBounds().contains(panePoint)) || (context == 2 && getContentBounds().contains(panePoint))) {
			return this;
		} else {
			return null;
		}
	}
	
	/**
	 * Always tests the whole bounds, with no context argument.
	 */
	public IGObject findGObjectUnder(Point panePoint) {
		if (getBounds().contains(panePoint)) {
			return this;
		} else {
			return null;
		}
	}
}
