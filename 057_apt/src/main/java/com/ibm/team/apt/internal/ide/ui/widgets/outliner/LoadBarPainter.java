/*
 * Draws one load item as a horizontal bar into an SWT GC, taking colors, fonts and alpha from the
 * BarResources given at construction. paint saves the GC state, draws, and restores it in a
 * finally block. Inside the bar, the filled width shows how booked estimates compare with
 * remaining work time, and an overlay's height shows the planning-quality percentage. A twistie
 * marks the overlay's level. A message from LoadItems is centered over a translucent wash, and any
 * non-INFO message replaces the bar. The compute methods apply the same height thresholds that
 * paint uses for its indent.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.client.teamload.AbstractLoadItem;
import com.ibm.team.apt.internal.client.teamload.LoadItems;
import com.ibm.team.apt.internal.common.Message;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.ide.ui.util.GCState;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class LoadBarPainter {
	
	private BarResources fResources;

	public LoadBarPainter(BarResources resources) {
		Assert.isNotNull(resources);
		fResources = resources;
	}
	
	public BarResources getBarResources() {
		return fResources;
	}
	
	/**
	 * Uses the message font's height without leading, e.g. 15 - 2 = 13, which computeTrimHeight
	 * turns into (int)(1.8 * 13) = 23.
	 */
	public int computeMinimalHeight() {
		FontMetrics metrics = fResources.getMessageFontMetrics();
		return computeTrimHeight(metrics.getHeight() - metrics.getLeading());
	}
	
	public int computeTrimHeight(int height) {
		// Heights up to 12 get a fixed 8 pixels added (10 gives 18); larger heights scale by 1.8
		// (20 gives 36).
		return (height <= 12) ? height + 8 : (int)(1.8f * height);
	}
	
	public int computeTopSpacing(int height) {
		// Matches the vertical offset paint applies to the outer bar: 2 for heights up to 20,
		// otherwise height / 5 - 2, so 30 gives 4.
		return (height <= 20) ? 4 - 2 : height / 5 - 2;
	}
	
	public void paint(GC gc, Rectangle bounds, AbstractLoadItem item) {
		// saved GC state flags
		GCState state = GCState.save(gc, 266);
		try {
			// compute important metrics
			int indent = bounds.height <= 20 ? 4 : bounds.height / 5;
			
			// compute and draw outer bar
			Rectangle outerBar = Rectangles.create(bounds);
			// The bar is offset down by delta and loses 2 * delta in height. It also loses indent
			// + 2 in width to leave room for the twistie. With a height of 30: indent 6, delta 4.
			int delta = Math.max(0, indent - 2);
			Rectangles.move(outerBar, 0, delta);
			Rectangles.resize(outerBar, -indent - 2, -2 * delta);
			gc.setBackground(fResources.getWhite());
			gc.fillRectangle(outerBar);
			gc.setForeground(fResources.getOutline());
			gc.drawRectangle(outerBar);
			
			// compute values for inner bars
			Rectangle innerBar = Rectangles.create(outerBar);
			Rectangles.resize(innerBar, -3, -3);
			Rectangles.move(innerBar, 2, 2);
			// Negative values are clamped to zero before they enter the ratio below.
			long workTimeLeft = Math.max(0, item.getWorkTimeLeft());
			long workTimeBooked = Math.max(0, item.getSumOfEstimates());
			int quality = LoadItems.getQualityOfPlanning(item);
			boolean overbooked = LoadItems.isOverbooked(item);
			// When overbooked the fraction is left / booked, otherwise booked / left; e.g. width
			// 100, 30 booked, 60 left, not overbooked gives 50.
			int greenRedSeparator = (int) (innerBar.width * (overbooked ? (float) workTimeLeft / workTimeBooked : (float) workTimeBooked / workTimeLeft));
			// Quality is read as a percentage of the inner height: height 20 and quality 75 give a
			// 15-pixel overlay.
			int goodBadSeparator = (int) ((innerBar.height / 100.0f) * quality);
			Message msg = LoadItems.getMessage(item);
			// A message is always drawn when present, but the bar is drawn only without one or for
			// an INFO message.
			boolean drawBar = msg == null || (msg.getSeverity() == Severity.INFO);
			boolean drawMsg = msg != null;
			
			if (drawBar) {
				// compute and draw left inner bar background
				Rectangle backgroundLeft = Rectangles.create(innerBar);
				backgroundLeft.width = greenRedSeparator;
				gc.setForeground(fResources.getGradientStart());
				gc.setBackground(fResources.getGradientEnd());
				gc.fillGradientRectangle(backgroundLeft.x, backgroundLeft.y, backgroundLeft.width, backgroundLeft.height, true);
				
				// compute and draw green bar (good planning)
				Rectangle greenGood = Rectangles.create(backgroundLeft);
				// The overlay is anchored to the bottom of the inner bar and rises by
				// goodBadSeparator.
				greenGood.y = innerBar.y + (innerBar.height - goodBadSeparator);
				greenGood.height = goodBadSeparator;
				// The alpha is saved and put back so only this overlay is translucent.
				int alpha = gc.getAlpha();
				gc.setAlpha(fResources.getAlpha(alpha));
				gc.setBackground(fResources.getGreen());
				gc.fillRectangle(greenGood);
				gc.setAlpha(alpha);
				
				// compute and draw right background
				if (overbooked) {
					Rectangle backgroundRight = Rectangles.create(backgroundLeft);
					// The right part starts one pixel past the separator and runs to the inner
					// bar's right edge.
					backgroundRight.x = backgroundLeft.x + greenRedSeparator + 1;
					backgroundRight.width = innerBar.width - (greenRedSeparator + 1);
					gc.setForeground(fResources.getGradientStart());
					gc.setBackground(fResources.getGradientEnd());
					gc.fillGradientRectangle(backgroundRight.x, backgroundRight.y, backgroundRight.width, backgroundRight.height, true);
					
					// compute and draw red bar
					Rectangle redGood = Rectangles.create(backgroundRight);
					redGood.y = innerBar.y + (innerBar.height - goodBadSeparator);
					redGood.height = goodBadSeparator;
					alpha = gc.getAlpha();
					gc.setAlpha((int)(alpha / 100.0f) * 33);
					gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_RED ));
					gc.fillRectangle(redGood);
					gc.setAlpha(alpha);
				}
				
				// draw twistie
				gc.setBackground(fResources.getTwistie());
				int x1 = outerBar.x + outerBar.width + 2;
				// The twistie sits just right of the outer bar, at the top edge of the quality
				// overlay, and is sized by indent.
				int y1 = innerBar.y + innerBar.height - goodBadSeparator;
				BarPainters.paintTwistie(gc, BarPainters.Direction.Left, x1, y1, indent);
			}

			if (drawMsg) {
				// setup gc
				gc.setFont(fResources.getMessageFont());
				int alpha = gc.getAlpha();
				// The white wash at alpha 150 dims whatever bar was drawn before the text goes on
				// top.
				gc.setAlpha(150);
				gc.setBackground(fResources.getWhite());
				gc.fillRectangle(innerBar);
				gc.setAlpha(alpha);
				gc.setForeground(fResources.getTwistie());
				Point extent = gc.stringExtent(msg.getMessage());
				
				// create bounds to draw in
				Rectangle textBox = Rectangles.create(outerBar);
				Rectangles.resize(textBox, -2, -2);
				Rectangles.move(textBox, 1, 1);
				
				// compute point to draw at
				Point point = BarPainters.align(textBox, extent.x, extent.y, BarPainters.Alignment.Center);
				
				BarPainters.drawString(gc, textBox, msg.getMessage(), point);
			}
		} finally {
			// Restoring here puts back the GC settings saved on entry even if drawing throws.
			state.restore();
		}
	}
}
