package com.ibm.team.internal.filesystem.ui.views.flowvis.gradient;

import org.eclipse.draw2d.Graphics;

/**
 * Abstraction of a paint action
 *
 */
public interface PaintRunnable {

	/**
	 * Paint.
	 * 
	 * @param graphics to use for painting
	 */
	public void paint(Graphics graphics);
}
