/*
 * Draws a load bar for a LoadItem, with a painter drawing the bar strip on top and two labels
 * below it: hours on the left and the estimate right-aligned. The constructor builds the labels
 * and measures a fixed minimum width from the longest possible texts. refresh re-reads both texts
 * after the item changes, arrangeContent places the labels, and paint draws the bar and then the
 * children. Items in COUNT mode paint nothing, and getElement reports null for them.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.teamload.LoadItem;
import com.ibm.team.apt.internal.client.teamload.LoadItems;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.util.GCState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

public class GLoadBar extends BarGadget {

	private LoadItem fLoadItem;
	private LoadBarPainter fBarPainter;
	private GLabel fHours;
	private GLabel fEstimated;
	/**
	 * Pixel width of the longest hours text, a space and the longest estimate text in the message
	 * font, measured once in the constructor.
	 */
	private int fMinimumWidth;

	public GLoadBar(CompositeGadget parent, LoadItem loadItem) {
		super(parent);
		PlanOutlineResources resources = getResources();
		fBarPainter = new LoadBarPainter(new BarResources(resources.getResourceManager(), resources.getLoadStatusFont()));

		this.fLoadItem = loadItem;

		Color color = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		Font font = resources.getBarResources().getMessageFont();

		// Hours
		String text = LoadItems.getTextHours(fLoadItem);
		fHours = new GLabel(this, text, 0);
		fHours.setColor(color);
		fHours.setFont(font);
		applyHourTextStyle(text);

		// Estimated
		fEstimated = new GLabel(this, LoadItems.getTextEstimate(fLoadItem), 0);
		fEstimated.setColor(color);
		fEstimated.setFont(font);

		// minimum width
		TextLayout layout = resources.getTextLayout();
		layout.setFont(font);
		layout.setText(LoadItems.getMaxTextHours() + " " + LoadItems.getMaxTextEstimate()); //$NON-NLS-1$
		fMinimumWidth = layout.getBounds().width;

	}

	public void refresh() {
		if (isDisposed())
			return;
		// Hours
		String text = LoadItems.getTextHours(fLoadItem);
		fHours.setText(text);
		applyHourTextStyle(text);
		Rectangle bounds = fHours.getBounds();
		// Passing -1 hints at the current origin lets each label re-measure itself to fit its new
		// text.
		fHours.layout(bounds.x, bounds.y, -1, -1);

		// Estimated
		fEstimated.setText(LoadItems.getTextEstimate(fLoadItem));
		bounds = fEstimated.getBounds();
		fEstimated.layout(bounds.x, bounds.y, -1, -1);

		redraw(true);
	}

	/**
	 * Colours the characters after the last '|', up to two before the last 'h': for "8 |12 h",
	 * start=2 and end=6, so the range begins at index 3 with length 2 and covers "12". The colour
	 * is red when the item is overbooked and green otherwise. Without a '|', no ranges are set and
	 * any earlier ranges stay in place.
	 */
	private void applyHourTextStyle(String text) {
		int start = text.lastIndexOf('|');
		int end = text.lastIndexOf('h');
		if (end == -1)
			end = text.length();
		if (start != -1) {
			Color color = LoadItems.isOverbooked(fLoadItem) ? fBarPainter.getBarResources().getRed() : fBarPainter.getBarResources().getGreen();
			TextStyleRange[] styles = new TextStyleRange[] { new TextStyleRange(start + 1, Math.max(0, end - start - 2), new TextStyle(null, color, null)) };
			fHours.setTextStyleRanges(styles);
		}
	}

	public LoadBarPainter getBarPainter() {
		return fBarPainter;
	}

	@Override
	public int computeMinimalWidth() {
		// The result is the largest of six bar heights, the measured minimum width and the current
		// labels side by side with a space between them; with a bar height of 10, the first term
		// is 60.
		return max(computeBarHeight() * 6, fMinimumWidth, fHours.computeMinimalWidth() + getResources().getSpaceWidth() + fEstimated.computeMinimalWidth());
	}

	@Override
	public int computeTopSpacing() {
		return fBarPainter.computeTopSpacing(getBounds().height);
	}

	@Override
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		int x1 = x;
		int y1 = y;

		// The labels start below the bar strip.
		y1 += computeBarHeight();
		fHours.layout(x1, y1, -1, -1);

		// Right-aligns the estimate: with a width hint, x=0, wHint=200 and an estimate width of 50
		// put it at 150; otherwise its right edge sits at the minimum width.
		if (wHint != -1) {
			x1 = (x + wHint - fEstimated.computeMinimalWidth());
		} else if (fMinimumWidth != -1) {
			x1 += (fMinimumWidth - fEstimated.computeMinimalWidth());
		} else {
			x1 += fHours.getWidth() + getResources().getSpaceWidth();
		}
		fEstimated.layout(x1, y1, -1, -1);
		int w = max(computeBarHeight() * 6, fMinimumWidth,
				fHours.getWidth() + getResources().getSpaceWidth() + fEstimated.getWidth());
		// The height covers the bar plus the taller label, and an explicit hint overrides either
		// dimension.
		int h = y1 + max(fHours.getHeight(), fEstimated.getHeight()) - y;
		if (hHint != -1)
			h = hHint;
		if (wHint != -1)
			w = wHint;
		return new Point(w, h);
	}

	public void paint(GC gc, OutlineResources resources) {
		// Returning before super.paint means that in COUNT mode neither the bar nor the labels are
		// drawn.
		if (fLoadItem == null || fLoadItem.getLoadInformation().getMode() == LoadInformation.Mode.COUNT)
			return;

		GCState state = GCState.save(gc, 392);
		try {
			Rectangle bounds = getTransformation().toViewPort(getBounds());
			// The bar is confined to the top strip, and super.paint then draws the labels beneath
			// it.
			bounds.height = computeBarHeight();
			fBarPainter.paint(gc, bounds, fLoadItem);
		} finally {
			// The GC state is restored even if the painter throws.
			state.restore();
		}
		super.paint(gc, resources);
	}

	@Override
	public Object getElement() {
		if (fLoadItem == null)
			return null;
		else if (fLoadItem.getLoadInformation().getMode() == LoadInformation.Mode.COUNT)
			return null;
		else
			return fLoadItem;
	}

	@Override
	public IEventHandler findEventHandlerUnder(Point panePoint, int detail) {
		return this;
	}

	@Override
	public IGObject findGObjectUnder(Point pane) {
		return this;
	}

	private PlanOutlineResources getResources() {
		// The outline resources must be a PlanOutlineResources, or this cast throws
		// ClassCastException.
		return (PlanOutlineResources) getOutlineResources();
	}

	private int computeBarHeight() {
		return fBarPainter.computeMinimalHeight();
	}

}
