package com.ibm.team.repository.rcp.ui.internal.utils;

import org.eclipse.swt.widgets.Control;

/**
 * The control is passed so that one listener can watch several controls.
 */
public interface ISizeListener {
	
	/**
	 * Called when one of the controls being listened to has its size change
	 */
	public void controlChanged(Control control);

}
