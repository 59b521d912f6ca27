/*
 * Paints a progress bar for one progress object into an SWT GC. The caller supplies bar resources
 * at construction and must set the label provider, and normally the input, before calling paint.
 * The compute methods size the row from the message font. paint draws a bordered box and then
 * fills it with either the provider's message, centred, or with gradient, done and projected
 * fills, a divider and a twistie.
 */
package com.ibm.team.apt.internal.ide.ui.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarPainters;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class ProgressBarDrawingStrategy {
	
	/**
	 * On Carbon, tiny fonts get a smaller fixed trim.
	 */
	private static final boolean IS_CARBON = SWT.getPlatform().equals("carbon"); //$NON-NLS-1$
	
	private BarResources fResources;
	private IProgressInformation fInput;
	private IProgressLabelProvider fLabelProvider;
	
	public ProgressBarDrawingStrategy(BarResources resources) {
		fResources = resources;
	}
	
	public void setInput(IProgressInformation input) {
		fInput = input;
	}
	
	public void setLabelProvider(IProgressLabelProvider labelProvider) {
		fLabelProvider = labelProvider;
	}
	
	/**
	 * Uses the font height minus its leading, so line spacing does not enlarge the bar.
	 */
	public int computeMinimalHeight() {
		FontMetrics metrics = fResources.getMessageFontMetrics();
		return computeTrimHeight(metrics.getHeight() - metrics.getLeading());
	}

	public int computeTrimHeight(int textHeight) {
		// tiny fonts get a fixed trim, larger ones a proportional one
		if (textHeight <= 12) { // trimming for tiny fonts
			// A 10px font gives 10 + 2 * 4 = 18, or 16 on Carbon; above 12px the proportional rule
			// applies, so a 15px font gives 27.
			return textHeight + 2 * (IS_CARBON ? 3 : 4);
		} else {
			return (int) (1.8f * textHeight);
		}
	}
	
	/**
	 * Same rule as the trim in paint, minus 2: a 30px bar gives 30 / 5 - 2 = 4, and any bar up to
	 * 20px gives 2.
	 */
	public int computeTopSpacing(int barHeight) {
		int height = barHeight <= 20 ? 4 : barHeight / 5;
		return height - 2;
	}

	public void paint(GC gc, Rectangle area) {
		// nothing to paint without a label provider
		if (fLabelProvider == null) {
			return;
		}
		
		// Everything set on the GC below is followed by restore() in the finally block, which runs
		// even if painting throws.
		GCState state = GCState.save(gc, 65930);
		try {
			gc.setFont(fResources.getInlineMessageFont());
			
			int trimSize= area.height <= 20 ? 4 : area.height / 5;
			
			// the bar is a box drawn around the text, leaving room on the right
			// for a small twistie element
			Rectangle bar = Rectangles.create(area);
			// For a 30px area the trim is 6, so the bar moves down 4 and loses 8 in width and 9 in
			// height, which leaves room for the twistie on the right.
			int scaledSize = Math.max(0, trimSize - 2);
			Rectangles.move(bar, 0, scaledSize);
			Rectangles.resize(bar, - trimSize - 2, -1 - 2 * scaledSize);
			
			gc.setBackground(fResources.getWhite());
			gc.setForeground(fResources.getOutline());
			gc.fillRectangle(bar);
	
			gc.drawRectangle(bar);
			Rectangle textArea = Rectangles.create(bar);
			Rectangles.resize(textArea, -2, -2);
			Rectangles.move(textArea, 1, 1);
			
			// this is where we draw the actual progress bar
			Rectangles.resize(bar, -3, -3);
			Rectangles.move(bar, 2, 2);
			
			String message = fLabelProvider.getMessage(fInput);
			
			// A message from the provider replaces the bar graphics entirely.
			if (message != null) {
				Point extents = gc.stringExtent(message);
				Point topLeft = BarPainters.align(textArea, extents.x, extents.y,
						BarPainters.Alignment.Center);
				gc.setForeground(fResources.getOutline());
				BarPainters.drawString(gc, textArea, message, topLeft);
			} else {
				double completed = fLabelProvider.getFillLevel(fInput);
				double[] plannedRange = fLabelProvider.getDoneRange(fInput);
				double[] estimatedRange = fLabelProvider.getProjectionRange(fInput);
				boolean tooSlow = fLabelProvider.getDeltaDirection(fInput) < 0.0;
				boolean done = plannedRange[1] == 1.0;
				// A value of -1.0 at either end of the projection range means there is no
				// projection, and a finished bar never shows one.
				boolean hasEstimation = !done && estimatedRange[0] != -1.0 && estimatedRange[1] != -1.0;
				
				// For example, a width of 100 with a done end of 0.4 and a projection end of 0.3
				// gives planned 40 and estimated 70, so the gradient covers 70 pixels.
				int planned = (int) (bar.width * plannedRange[1]);
				int estimated = (int) (planned + ((hasEstimation) ? (bar.width * estimatedRange[1]) : 0.0));
				
				// the gradient covers the done and projected portion of the bar
				gc.setForeground(fResources.getGradientStart());
				gc.setBackground(fResources.getGradientEnd());
				gc.fillGradientRectangle(bar.x, bar.y, estimated, bar.height, true);
				// The fill level sets the height of the done fills, measured up from the bottom: a
				// height of 20 at level 0.5 gives a 10px band that starts 10px below the top.
				int v = (int) (bar.height * completed);
				Rectangle doneRect = new Rectangle(bar.x, bar.y + (bar.height - v), bar.width, v);
				
				// The fills between this save and its restore are drawn at alpha 85 over the
				// gradient.
				GCState innerState = GCState.save(gc, 2);
				
				gc.setAlpha(85);
				gc.setBackground(fResources.getGreen());
				gc.fillRectangle(doneRect.x, doneRect.y, planned, doneRect.height);
				if (hasEstimation) {
					// The projected part is red when the delta direction is negative and bright
					// green otherwise.
					gc.setBackground(tooSlow ? fResources.getRed() : fResources.getBrightGreen());
					gc.fillRectangle(doneRect.x + planned, doneRect.y, estimated - planned, doneRect.height);
				}
				innerState.restore();
				
				// The divider between the done and projected parts is drawn only when the done end
				// is not a whole number, e.g. 0.4 but not 0.0, and a projection exists.
				if (plannedRange[1] != ((int) plannedRange[1])) {
					if (hasEstimation) {
						gc.setForeground(fResources.getWhite());
						gc.drawLine(doneRect.x + planned, bar.y, doneRect.x + planned, bar.y + bar.height);
					}
				}
				
				if (!done) {
					// paint the twistie
					gc.setBackground(fResources.getTwistie());
					// Drawn 3px to the right of the done band, inside the width taken off the bar
					// earlier.
					BarPainters.paintTwistie(gc, BarPainters.Direction.Left, doneRect.x + doneRect.width + 3, doneRect.y, trimSize);
				}
			}
		} finally {
			state.restore();
		}
	}
}
