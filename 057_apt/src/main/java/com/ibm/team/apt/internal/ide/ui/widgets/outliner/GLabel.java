/*
 * Renders a label's text through a TextLayout obtained from the outline resources. Text, width,
 * font and style ranges are set on that layout again for each request. A default range built from
 * the label's font, color, underline and strikeout is added first, followed by any explicit style
 * ranges. Minimal width and arranged size are cached, and each setter clears the cache. setText
 * also drops the explicit ranges, so those must be set after the text. Wrapping applies only with
 * SWT.WRAP.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.util.GCState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Renders wrapping or non-wrapping text.
 */
public class GLabel extends SimpleGadget {

	/**
	 * Only the SWT.WRAP bit matters here: it decides whether layout and paint wrap at a width.
	 */
	protected int fStyle;

	private String fText;
	private Font fFont;
	private Color fColor;
	private boolean fUnderline;
	private boolean fStrikeOut;
	
	/**
	 * Null means the value has not been computed yet; clearCache resets all three cache fields
	 * together.
	 */
	private Integer fCachedMinimalWidth = null;
	private Point fCachedSize = null;
	/**
	 * The width and height hints that fCachedSize was computed for. Any other pair forces a
	 * recomputation.
	 */
	private Point fCachedSizeHint = null;
	private TextStyleRange[] fStyles;

	public GLabel(CompositeGadget parent, String text, int style) {
		super(parent);

		setText(text);
		fStyle = style; // may be SWT.NONE or SWT.WRAP
	}


	public void setText(String text) {
		fText = text;
		if (text == null) {
			fText = ""; //$NON-NLS-1$
		}
		fStyles = null;
		clearCache();
	}

	public String getText() {
		return fText;
	}

	public Font getFont() {
		return fFont;
	}

	public void setFont(Font font) {
		fFont = font;
		clearCache();
	}

	/**
	 * @return Returns the foreground.
	 */
	public Color getColor() {
		return fColor;
	}

	/**
	 * @param color
	 *            The foreground to set.
	 */
	public void setColor(Color color) {
		fColor = color;
		clearCache();
	}

	public boolean isUnderline() {
		return fUnderline;
	}

	public void setUnderline(boolean underline) {
		fUnderline = underline;
		clearCache();
	}

	public boolean isStrikeOut() {
		return fStrikeOut;
	}

	public void setStrikeOut(boolean strikeOut) {
		fStrikeOut = strikeOut;
		clearCache();
	}
	
	public TextStyleRange[] getStyles() {
		return fStyles;
	}

	public void setTextStyleRanges(TextStyleRange[] styles) {
		fStyles = styles;
		clearCache();
	}

	@Override
	public int computeMinimalWidth() {
		if (fCachedMinimalWidth == null) {
			// The minimal width is the width of the text laid out without wrapping.
			fCachedMinimalWidth = getTextLayout(SWT.DEFAULT).getBounds().width;
		}

		return fCachedMinimalWidth;
	}

	@Override
	protected Point arrangeContent(int originX, int originY, int widthHint, int heightHint) {
		Point cacheSizeHint = new Point(widthHint, heightHint);

		if (!cacheSizeHint.equals(fCachedSizeHint)) {
			// A zero hint is treated as unconstrained, and any value below SWT.DEFAULT (-1) is
			// raised to it. Hint 0 gives -1, hint -5 gives -1, and hint 120 stays 120.
			int width = widthHint == 0 ? SWT.DEFAULT : Math.max(widthHint, SWT.DEFAULT);
			Rectangle bounds = getTextLayout((hasStyle(fStyle, SWT.WRAP) ? width : SWT.DEFAULT)).getBounds();

			fCachedSize = new Point(bounds.width, bounds.height);
			fCachedSizeHint = cacheSizeHint;
		}

		// Returns the cached Point instance itself, so repeated calls hand out the same object.
		return fCachedSize;
	}

	@Override
	public void paint(GC gc, OutlineResources outlineResources) {
		// Nothing is drawn when layout gave the label zero width.
		if (fBounds.width == 0)
			return;

		GCState state = GCState.save(gc, 384);
		try {
			Rectangle viewPort = getTransformation().toViewPort(fBounds);
			
			// The wrap width is taken from the viewport, so painted line breaks match the painted
			// size.
			TextLayout textLayout = getTextLayout((fStyle & SWT.WRAP) != 0 ? viewPort.width : SWT.DEFAULT);
			
			Font font = textLayout.getFont();
			if (font == null) {
				font = gc.getFont();
			}
			// Any style that lacks a foreground or font gets the GC's foreground and the layout's
			// font (or the GC's font), so unstyled runs draw in the current settings.
			for (TextStyle style : textLayout.getStyles()) {
				if (style.foreground == null)
					style.foreground = gc.getForeground();
				if (style.font == null && font != null)
					style.font = font;
			}
			textLayout.draw(gc, viewPort.x, viewPort.y);

			if (getOutlineResources().debugLayout)
				gc.drawRectangle(viewPort.x, viewPort.y, viewPort.width - 1, viewPort.height - 1);

		} finally {
			// Restoring in finally keeps the GC state intact even if drawing throws.
			state.restore();
		}
	}

	public int getDescent() {
		// Returns the descent of the first line of the unwrapped layout.
		FontMetrics lineMetrics = getTextLayout(SWT.DEFAULT).getLineMetrics(0);
		return lineMetrics.getDescent();
	}

	protected TextLayout getTextLayout(int width) {
		// This layout object is overwritten below with this label's text, width, font and ranges.
		TextLayout result = getOutlineResources().getTextLayout();

		String text = safeGetText(this);
		// To render \r\n with one descent: replace content
		text = text.replace("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

		result.setText(text);
		result.setWidth(width);
		if (fFont != null) {
			result.setFont(fFont);			
		}
		getDefaultStyleRange().addTo(result);
		TextStyleRange[] styles = getStyles();
		if (styles != null) {
			for (TextStyleRange style : styles) {
				style.addTo(result);
			}
		}
		return result;
	}


	private static String safeGetText(GLabel label) {
		String text = label.getText();
		if (text == null)
			return ""; //$NON-NLS-1$
		return text;
	}

	/**
	 * Create a TextStyleRange for the entire label using the
	 * label's font, color, underline and strikeout settings.
	 * 
	 * @return default {@link TextStyleRange} for this label
	 */
	protected TextStyleRange getDefaultStyleRange() {
		// The background is left null; only the font, color, underline and strikeout come from the
		// label.
		TextStyle result = new TextStyle(fFont, fColor, null);
		result.underline = fUnderline;
		result.strikeout = fStrikeOut;
		return new TextStyleRange(0, fText.length(), result);
	}

	protected void clearCache() {
		fCachedMinimalWidth = null;
		fCachedSize = null;
		fCachedSizeHint = null;
	}
}
