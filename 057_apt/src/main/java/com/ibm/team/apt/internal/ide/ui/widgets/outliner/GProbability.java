/*
 * Shows a plan item's probability attribute as a whole-number percentage on a rounded background
 * whose colour depends on which band the value falls in. Higher probabilities pick lower indices
 * in the outline's probability colour array, and values above 0.9 get no background. The width is
 * fixed at that of "100%" plus padding. It is cached, and arrangeContent enforces it so every
 * probability cell has the same width. paint centres the text horizontally.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.client.IPlanningAttribute;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.util.GCState;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

public class GProbability extends GLabel {

	/**
	 * When this is null, no background is drawn.
	 */
	private Color fBackgoundColor;
	private Integer fWidth;

	public GProbability(CompositeGadget parent, PlanItem planItem, IPlanningAttribute<PlanItem, ?> probAttribute, int style) {
		super(parent, getLabel(planItem, probAttribute), style);
		Color[] colors = getOutlineResources().getProbabilityColors();
		// The attribute must hold a non-null Double, because it is unboxed here and in getLabel.
		double value = planItem.<Double> getAttributeValue(probAttribute);
		// Bands include their upper bound: 0.25 gives colors[6], exactly 0.9 gives colors[0] and
		// 0.95 gives null. The array needs at least eight entries.
		if (value <= 0.2)
			fBackgoundColor = colors[7];
		else if (value <= 0.3)
			fBackgoundColor = colors[6];
		else if (value <= 0.4)
			fBackgoundColor = colors[5];
		else if (value <= 0.5)
			fBackgoundColor = colors[4];
		else if (value <= 0.6)
			fBackgoundColor = colors[3];
		else if (value <= 0.7)
			fBackgoundColor = colors[2];
		else if (value <= 0.8)
			fBackgoundColor = colors[1];
		else if (value <= 0.9)
			fBackgoundColor = colors[0];
		else
			fBackgoundColor = null;
		setToolTipText(probAttribute.getDisplayName());
	}

	private static String getLabel(PlanItem planItem, IPlanningAttribute<PlanItem, ?> probAttribute) {
		Double prob = planItem.<Double> getAttributeValue(probAttribute);
		double v = prob.doubleValue();
		// The cast truncates, so 0.756 shows as "75%" and 0.999 as "99%".
		return new StringBuilder(Integer.toString((int) (100 * v))).append("%").toString(); //$NON-NLS-1$
	}

	public int computeMinimalWidth() {
		// The width is measured once by swapping in "100%", adding 6 px of padding and restoring
		// the real text. The cached value is then kept for the gadget's lifetime.
		if (fWidth == null) {
			String text = getText();
			setText("100%"); //$NON-NLS-1$
			fWidth = super.computeMinimalWidth() + 4 + 2;
			setText(text);
		}
		return fWidth;
	}

	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		Point result = super.arrangeContent(x, y, wHint, hHint);
		// computeMinimalWidth must have run first, since fWidth is null until then and unboxing it
		// would fail.
		result.x = fWidth;
		return result;
	}

	/*
	 * Overridden to paint a rounded background
	 */
	public void paint(GC gc, OutlineResources resources) {
		// A zero-width cell has nothing to show, so painting is skipped.
		if (fBounds.width == 0)
			return;
		GCState state = GCState.save(gc, 392);
		try {
			Rectangle viewPort = getTransformation().toViewPort(fBounds);
			if (fBackgoundColor != null) {
				gc.setBackground(fBackgoundColor);
				gc.fillRoundRectangle(viewPort.x, viewPort.y, viewPort.width, viewPort.height, 5, 5);
			}
			// When that style bit is set, the text wraps at the viewport width; otherwise -1 means
			// no wrapping.
			TextLayout textLayout = getTextLayout((fStyle & 0x40) != 0 ? viewPort.width : -1);
			Font font = textLayout.getFont();
			if (font == null)
				font = gc.getFont();
			// Style ranges with no colour or font take the GC's current ones, so the text draws
			// consistently.
			for (TextStyle style : textLayout.getStyles()) {
				if (style.foreground == null)
					style.foreground = gc.getForeground();
				if (style.font == null && font != null)
					style.font = font;
			}
			int w = textLayout.getBounds().width;

			// Centres the text: a 40 px viewport with 30 px of text gives an offset of 5, and text
			// wider than the viewport starts at the left edge.
			textLayout.draw(gc, viewPort.x + Math.max(0, viewPort.width - w) / 2, viewPort.y);
			if (getOutlineResources().debugLayout) {
				gc.drawRectangle(viewPort.x, viewPort.y, viewPort.width - 1, viewPort.height - 1);
			}
		} finally {
			state.restore();
		}
	}
	
	@Override
	public Rectangle getBounds() {
		return super.getBounds();
	}

}
