/*
 * Draws a progress bar for an IProgressInformation, with a ProgressBarDrawingStrategy drawing the
 * bar strip on top and two labels below it. The left label holds the progress text, parsed from
 * markup into plain text plus style ranges, and the right label holds the quality text,
 * right-aligned. Label texts are fixed at construction, because refresh does nothing. The gadget
 * handles events and hit-tests as a single object, and getElement returns the progress
 * information.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.progress.ProgressBarDrawingStrategy;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.util.HtmlStyle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GProgressBar extends BarGadget {

	private GLabel fHours;
	private GLabel fEstimated;
	private int fMinimumWidth;
	/**
	 * Configured once with the label provider and input, then used for the bar height, the top
	 * spacing and painting.
	 */
	private final ProgressBarDrawingStrategy fDrawingStragtegy;
	private final IProgressInformation fProgressInformation;

	public GProgressBar(CompositeGadget parent, IProgressLabelProvider labelProvider, IProgressInformation progressInformation) {
		super(parent);
		PlanOutlineResources resources = getResources();

		Color color = parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		BarResources barResources = resources.getBarResources();
		Font font = barResources.getMessageFont();

		fProgressInformation = progressInformation;
		fDrawingStragtegy = new ProgressBarDrawingStrategy(barResources);
		fDrawingStragtegy.setLabelProvider(labelProvider);
		fDrawingStragtegy.setInput(fProgressInformation);

		// Hours
		HtmlStyle progressText = HtmlStyle.parse(labelProvider.getProgressText(progressInformation), barResources.getStyles());
		fHours = new GLabel(this, progressText.getTextValue(), 0);
		fHours.setTextStyleRanges(progressText.getStyleRanges());
		fHours.setColor(color);
		fHours.setFont(font);

		// Estimated
		fEstimated = new GLabel(this, labelProvider.getQualityText(progressInformation), 0);
		fEstimated.setColor(color);
		fEstimated.setFont(font);

		// minimum width
		fMinimumWidth = barResources.getMessageFontMetrics().getAverageCharWidth() * 55;

	}

	/**
	 * Intentionally empty: the labels keep the texts computed in the constructor.
	 */
	public void refresh() {
	}

	public int computeMinimalWidth() {
		// The result is the largest of six bar heights, the 55-character minimum and the labels
		// side by side with a space between them.
		return max(computeBarHeight() * 6, fMinimumWidth, fHours.computeMinimalWidth()
				+ getResources().getSpaceWidth() + fEstimated.computeMinimalWidth());
	}

	public int computeTopSpacing() {
		// Top spacing is delegated to the strategy using the current height.
		return fDrawingStragtegy.computeTopSpacing(getBounds().height);
	}

	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		int x1 = x;
		int y1 = y;

		y1 += computeBarHeight();
		fHours.layout(x1, y1, -1, -1);

		// Right-aligns the quality label: x=10, wHint=300 and a label width of 60 place it at 250.
		if (wHint != -1) {
			x1 = (x + wHint - fEstimated.computeMinimalWidth());
		} else if (fMinimumWidth != -1) {
			x1 += (fMinimumWidth - fEstimated.computeMinimalWidth());
		} else {
			x1 += fHours.getWidth() + getResources().getSpaceWidth();
		}
		fEstimated.layout(x1, y1, -1, -1);
		int w = max(computeBarHeight() * 6, fMinimumWidth, fHours.getWidth() + getResources().getSpaceWidth() + fEstimated.getWidth());
		// The height is the bar strip plus the taller label, unless a hint overrides it.
		int h = y1 + max(fHours.getHeight(), fEstimated.getHeight()) - y;
		if (hHint != -1)
			h = hHint;
		if (wHint != -1)
			w = wHint;
		return new Point(w, h);
	}

	public void paint(GC gc, OutlineResources resources) {
		// Unlike the load bar, this paints unconditionally: the bar strip first, inside the saved
		// and restored GC state, then the labels via super.paint.
		GCState state = GCState.save(gc, 392);
		try {
			Rectangle bounds = getTransformation().toViewPort(getBounds());
			bounds.height = computeBarHeight();
			fDrawingStragtegy.paint(gc, bounds);
		} finally {
			state.restore();
		}
		super.paint(gc, resources);
	}

	@Override
	public Object getElement() {
		return fProgressInformation;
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
		return (PlanOutlineResources)getOutlineResources();
	}

	private int computeBarHeight() {
		return fDrawingStragtegy.computeMinimalHeight();
	}

}
