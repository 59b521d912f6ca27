/*
 * A ScaledGraphics that keeps a reference to the Graphics it wraps, so GradientPaint can retry a
 * failed gradient on the unscaled graphics.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.gradient;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScaledGraphics;

/**
 * A <code> ScaledGraphics</code> that stores the <code>Graphics</code>
 *
 */
public class FlowVisScaledGraphics extends ScaledGraphics {

	private Graphics g;
	
	public FlowVisScaledGraphics(Graphics g) {
		super(g);
		this.g = g;
	}

	public Graphics getUnderlyingGraphics() {
		return g;
	}
	
}
