/*
 * Abstract composite gadget whose subclasses supply a top spacing and a refresh.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

public abstract class BarGadget extends CompositeGadget {

	protected BarGadget(CompositeGadget parent) {
		super(parent);
	}

	public abstract int computeTopSpacing();
	
	public abstract void refresh();
	
}
