package com.ibm.team.apt.internal.ide.ui.common.model;

import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;

import org.eclipse.swt.widgets.Composite;

/**
 * A canvas component which shows an outline.
 */
public class OutlineModelCanvas extends Outline {
	
	/**
	 * Constructs the canvas.
	 * 
	 * @param parent parent control.
	 * @param style style as for a <tt>Composite</tt>.
	 */
	public OutlineModelCanvas(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Returns the root item of the canvas.
	 */
	@Override
	protected OutlineItem getRootItem() {
		// Redeclared here so that classes in this package may call it. The inherited protected
		// method belongs to another package and would not be accessible to them.
		return super.getRootItem();
	}
}
