/*
 * Draws one progress bar into a cell rectangle of a GC, using fonts and colors from BarResources,
 * and tells callers how tall such a bar needs to be. paint insets an outlined white frame from the
 * cell. Depending on the ProgressItem kind, it then fills the frame with a gradient, a green
 * overlay whose height follows the quality of planning, an optional ahead or behind segment and a
 * twistie, or it centres a message text. computeMinimalHeight, computeTrimHeight and
 * computeTopSpacing hold the size rules that paint also applies.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import static com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles.create;
import static com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles.move;
import static com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles.resize;

import com.ibm.team.apt.internal.common.ProgressItem;
import com.ibm.team.apt.internal.common.ProgressItem.Kind;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarPainters.Alignment;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarPainters.Direction;

import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class ProgressBarPainter {
	private BarResources fResources;
	
	public ProgressBarPainter(BarResources resources) {
		this.fResources= resources;
	}
	
	public int computeMinimalHeight() {
		FontMetrics metrics= fResources.getMessageFontMetrics();
		// Font leading is subtracted so only the glyph height counts toward the bar height.
		return computeTrimHeight(metrics.getHeight() - metrics.getLeading());
	}

	public int computeTrimHeight(int textHeight) {
		// Small fonts get a fixed 8 pixels of trim and larger ones scale: text height 10 gives 18,
		// text height 20 gives 36.
		return textHeight <= 12 ? (textHeight + 8) : (int) (1.8f * textHeight);
	}

	public int computeTopSpacing(int rowHeight) {
		// Row height 18 gives 4 - 2 = 2, and row height 40 gives 40 / 5 - 2 = 6.
		return ((rowHeight <= 20 ? 4 : (rowHeight / 5)) - 2);
	}
	
	public void paint(GC gc, Rectangle cellBounds, ProgressItem input) {
		// The GC state is restored in the finally block, so the caller's font, colors and alpha
		// survive even if painting throws.
		GCState saved= GCState.save(gc, 65930);
		try {
			gc.setFont(fResources.getMessageFont());
			// The slack is kept free on the right of the bar for the twistie.
			int slack= cellBounds.height <= 20 ? 4 : (cellBounds.height / 5);

			Rectangle bar= create(cellBounds);
			int topSpacing= Math.max(0, computeTopSpacing(cellBounds.height));
			move(bar, 0, topSpacing);
			// For a cell 30 high, slack is 6 and the top spacing is 4, so the frame moves down 4,
			// loses 8 in width and loses 9 in height.
			resize(bar, -slack - 2, -1 - 2 * topSpacing);

			gc.setBackground(fResources.getWhite());
			gc.setForeground(fResources.getOutline());

			gc.fillRectangle(bar);
			gc.drawRectangle(bar);

			Rectangle textBox= create(bar);
			resize(textBox, -2, -2);
			move(textBox, 1, 1);

			// The fill area is inset 2 pixels inside the frame so later fills do not cover the
			// outline.
			resize(bar, -3, -3);
			move(bar, 2, 2);
			
			switch (input.getKind()) {
				case BAR_WITH_PROJECTION:
				case BAR:
				case DONE: {
					boolean projection= input.getKind() == Kind.BAR_WITH_PROJECTION;
					boolean done= input.getKind() == Kind.DONE;
					
					// With quality of planning 50 and a bar 20 high, the green overlay is 10 high;
					// a DONE item always uses the full height.
					int totalProgressHeight= done ? bar.height : (int) ((float) (bar.height) * (input.getQualityOfPlanning() / 100.0f));
					float totalProgressWidth= (!projection) ? input.getWorkHoursRatio() : input.getRealTimeRatio();

					int status= done ? bar.width : (int) (totalProgressWidth * bar.width);
					int projectedWidth= projection ? (int) (bar.width * input.getProjection()) : 0;

					gc.setForeground(fResources.getGradientStart());
					gc.setBackground(fResources.getGradientEnd());
					// The gradient spans the done part plus any positive projection.
					gc.fillGradientRectangle(bar.x, bar.y, status + Math.max(0, projectedWidth), bar.height, true);

					Rectangle gradient= create(bar);
					// A negative projection shortens the green part. For example, status 40 and
					// projection -10 give a green width of 30, and the red or bright-green segment
					// then covers 30 to 40.
					gradient.width= status - Math.max(0, -projectedWidth);
					gradient.height= totalProgressHeight;
					// The overlay is aligned to the bottom of the bar.
					gradient.y+= bar.height - gradient.height;

					int alpha= gc.getAlpha();

					gc.setAlpha(fResources.getAlpha(alpha));
					gc.setBackground(fResources.getGreen());
					gc.fillRectangle(gradient);
					gc.setAlpha(alpha);

					if (projection) {
						gc.setForeground(fResources.getWhite());
						// A white vertical line marks the boundary between the done part and the
						// projection segment.
						gc.drawLine(gradient.x + gradient.width - 1, bar.y, gradient.x + gradient.width - 1, (bar.y + bar.height));

						// the part ahead of or behind plan, right of the done part
						Rectangle last= create(gradient);
						last.width= Math.abs(projectedWidth);
						last.x= gradient.x + gradient.width;

						gc.setAlpha(fResources.getAlpha(alpha));
						gc.setBackground(input.isAhead() ? fResources.getBrightGreen() : fResources.getRed());
						gc.fillRectangle(last);
						gc.setAlpha(alpha);
					}

					if (!done) {
						gc.setBackground(fResources.getTwistie());
						// The twistie is drawn in the slack area right of the bar, level with the
						// top of the green overlay.
						BarPainters.paintTwistie(gc, Direction.Left, (bar.x + bar.width + 3), gradient.y, slack);
					}

					break;
				}
				case LOADING: 
				case MESSAGE: {
					String msg= input.getMessage().getMessage();
					// When the message text is null, only the empty frame is drawn.
					if (msg != null) {
						Point size= gc.stringExtent(msg);
						Point textLocation= BarPainters.align(textBox, size.x, size.y, Alignment.Center);
						gc.setForeground(fResources.getOutline());
						BarPainters.drawString(gc, textBox, msg, textLocation);
					}
					break;
				}
			}
		} finally {
			saved.restore();
		}
	}
}
