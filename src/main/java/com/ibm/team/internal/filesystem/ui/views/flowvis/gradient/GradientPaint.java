/*
 * Runs a gradient paint step and, if it fails in one recognised way, either retries it on the
 * graphics beneath a FlowVisScaledGraphics or falls back to the safe step. The rest step runs
 * after every attempt, and all graphics changes are undone by the closing popState.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.gradient;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.graphics.Pattern;

/**
 * Handles the gradient setup
 *
 */
public class GradientPaint {

	private PaintRunnable gradient;
	private PaintRunnable safe;
	private PaintRunnable rest;

	public GradientPaint(PaintRunnable gradient, PaintRunnable safe, PaintRunnable rest) {
		this.gradient = gradient;
		this.safe = safe;
		this.rest = rest;
	}
	
	public void paint(Graphics graphics) {
		graphics.pushState();
		boolean ok = paintGradient(graphics);
		if (ok) {
			paintRest(graphics);
		} else {
			Graphics underlyingGraphics = null;
			if (graphics instanceof FlowVisScaledGraphics) {
				FlowVisScaledGraphics flowVisScaledGraphics = (FlowVisScaledGraphics)graphics;
				underlyingGraphics = flowVisScaledGraphics.getUnderlyingGraphics();
				// The underlying graphics is scaled by the wrapper's zoom so the retry draws at
				// the same size.
				underlyingGraphics.scale(flowVisScaledGraphics.getAbsoluteScale());
			}
			if (underlyingGraphics==null) {
				paintSafe(graphics);
				paintRest(graphics);
			} else {
				ok = paintGradient(underlyingGraphics);
				if (!ok)
					paintSafe(underlyingGraphics);
				paintRest(underlyingGraphics);
				underlyingGraphics.restoreState();	
			}
		}
		graphics.popState();
	}

	private void paintRest(Graphics graphics) {
		if (rest!=null)
			rest.paint(graphics);
	}

	private void paintSafe(Graphics graphics) {
		if (safe!=null)
			safe.paint(graphics);
	}

	private boolean paintGradient(Graphics graphics) {
		Pattern pattern = null;
		try {
			gradient.paint(graphics);
			graphics.setBackgroundPattern(null);
		} catch (RuntimeException e) {
			StackTraceElement[] stackTrace = e.getStackTrace();
			// Returns false only when the exception comes from a method of this exact name at the
			// top of the stack; any other runtime exception propagates to the caller.
			if (stackTrace.length > 0 && stackTrace[0].getMethodName().equals("subclassFunctionMission")) {
				return false;
			}
			throw e;
		} finally {
			if (pattern != null) {
				pattern.dispose();
			}
		}
		return true;
	}
}
