package com.ibm.team.repository.rcp.ui.internal.utils;

import org.eclipse.swt.widgets.Control;

/**
 * Implemented by a composite or by its layout; CompositeLayoutInfo asks the composite first, then
 * the layout.
 */
public interface IAffectsSizeProvider {
	
	/**
	 * Returns a boolean value indicating whether removal or addition of the
	 * specified child could affect the size of the parent. If <code>true</code>,
	 * then the layout is performed right before the main thread is 
	 * allowed to repaint. If false, then the update may occur incrementally.
	 */
	public boolean affectsSize(Control child);
	

}
