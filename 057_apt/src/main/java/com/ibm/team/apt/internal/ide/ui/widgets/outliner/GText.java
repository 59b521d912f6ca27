/*
 * A text gadget whose string falls back to an alternate text and color when the stored text is
 * null, empty, or only spaces and tabs. Mouse enter and exit switch to the link color and back
 * only for OPENABLE gadgets. A mouse press on the alternate text asks the outline to start an edit
 * session. Ending the session re-measures the text and resizes the gadget so the parent layout
 * follows. The natural text width is cached until setText clears it.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextLayout;

public class GText extends GLink {
	
	/**
	 * Caller-assigned identifier with no effect on layout or painting.
	 */
	private String fId;
	private String fAlternateText;
	/**
	 * The normal color, kept so that mouse exit can restore it after the hover link color.
	 */
	private Color fColor;
	private Color fAlternateColor;
	private int fMaximumWidth;
	/**
	 * Null means the natural width has not been measured since the last setText.
	 */
	private Integer fCachedMaximalWidth = null;
	
	public GText(CompositeGadget parent, int style) {
		// ORs an extra style bit into the caller's style before passing it to GLink.
		super(parent, "", style | 0x40); //$NON-NLS-1$
		setColor(null);
	}
	
	@Override
	public boolean isOpenable() {
		return hasStyle(fStyle, Gadget.OPENABLE);
	}
	
	@Override
	public void handleMouseEnter(MouseEvent e) {
		// Non-openable text neither changes color nor forwards the event, so no tooltip is set and
		// the parent is not notified.
		if (hasStyle(fStyle, Gadget.OPENABLE)) {
			super.setColor(getOutlineResources().getLinkColor());
			super.handleMouseEnter(e);
		}
	}
	
	@Override
	public void handleMouseExit(MouseEvent e) {
		if (hasStyle(fStyle, Gadget.OPENABLE)) {
			super.setColor(fColor);
			super.handleMouseExit(e);
		}
	}
	
	@Override
	public void setColor(Color color) {
		// Recorded here as well as in GLink, so the hover color can be undone.
		fColor = color;
		super.setColor(color);
	}

	public void setId(String id) {
		fId= id;
	}
	
	public String getId() {
		return fId;
	}
	
	@Override
	public void setText(String text) {
		super.setText(text);
		fCachedMaximalWidth = null;
	}
	
	@Override
	public String getText() {
		if (shouldUseAlternateText())
			return fAlternateText;
		return super.getText();
	}

	private boolean shouldUseAlternateText() {
		String text= super.getText();
		// The empty string counts as whitespace only, so "" or "  \t" with an alternate set makes
		// getText return the alternate.
		if (fAlternateText != null && (text == null || whitespaceCharOnly(text)))
			return true; 
		return false;
	}

	private static boolean whitespaceCharOnly(String string) {
		for (int i= 0, len= string.length(); i < len; i++) {
			char ch= string.charAt(i);
			if (ch != ' ' && ch != '\t')
				return false;
		}
		return true;
	}
	
	public void setAlternateText(String text) {
		fAlternateText = text;
		clearCache();
	}
	
	public void setAlternateColor(Color color) {
		fAlternateColor = color;
	}
	
	public int getMaximumWidth() {
		return fMaximumWidth;
	}
	
	public void setMaximumWidth(int maximumWidth) {
		fMaximumWidth = maximumWidth;
	}

	@Override
	public int computeMinimalWidth() {
		return getOutlineResources().getMinimalTextWidth();
	}
	
	public int computeMaximumWidth() {
		if (fCachedMaximalWidth == null) {
			// Passes -1 so the layout is not given a width limit, and caches its bounds width.
			TextLayout layout = getTextLayout(-1);
			fCachedMaximalWidth= layout.getBounds().width;
		}
		return fCachedMaximalWidth;
	}
	
	protected void updateColorsAndFonts() {
		if (shouldUseAlternateText())
			setColor(fAlternateColor);
	}

	@Override
	public void paint(GC gc, OutlineResources resources) {
		updateColorsAndFonts();
		super.paint(gc, resources);
	}
	
	@Override
	public IGadgetEditor handleMouseDown(MouseEvent e) {
		IGadgetEditor result= null;
		if (shouldUseAlternateText())
			result = getShell().getOutline().startEditSession(this);
		return result;
	}
	
	public void startEditSession(IGadgetEditor editor) {
	}

	public void stopEditSession(IGadgetEditor editor) {
		if (shouldUseAlternateText() && !isDisposed()) {
			// Measures the natural size with no hints and resizes by the width difference only.
			// For example, a gadget 40 wide with a natural width of 100 calls resize(60, 0), which
			// reaches the parent through Gadget.resize.
			Point size= arrangeContent(0, 0, -1, -1);
			resize(size.x - getBounds().width, 0);
		}
	}
	
}
