/*
 * Draws one vertical bar per content element side by side across the chart width. Each bar's
 * height is scaled by the element's value relative to the dataset maximum, with a value header
 * (plus optional annotation) above it and a text footer below it. Hit testing divides the chart
 * width into equal integer slots, and painting spreads the leftover pixels over the first bars.
 * Gray bar colors are allocated from a local resource manager created in the constructor and
 * released in dispose. Size hints measure font height with a temporary GC.
 */
package com.ibm.team.jface.charts;

import com.ibm.team.jface.JazzResources;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Implements a multi-bar viewer, in which several bars are displayed on one axis, each with values associated,
 * relative to the maximum value in the dataset. Each bar takes up an equal share of the available width of the
 * chart. If there are more bars, each bar will be narrower.
 * 
 */
public class MultiBarViewer extends BarViewer {

	/**
	 * Extra pixels added on every side of the focus rectangle in onPaint, but only for bars with
	 * nonzero height; the carbon platform gets a wider border.
	 */
	private static final int FOCUS_BORDER_SIZE = "carbon".equals(SWT.getPlatform()) ? 4 : 2; //$NON-NLS-1$
	
	/**
	 * Inset on the left of each bar slot, also used to shorten the baseline at both chart edges.
	 */
	private static final int MARGIN_WIDTH = 5;
	
	/**
	 * Bar heights reserved by getMinimalSize and getPreferredSize respectively, on top of the text
	 * lines.
	 */
	private static final int MINIMAL_BAR_HEIGHT = 10;
	private static final int PREFERRED_BAR_HEIGHT = 15;
	
	private static final int ANNOTATION_SPACING = 5;
	
	private Color fNonFocusBarOutline;

	private Color fNonSelectedBarColor;
	private Color fSelectedBarForegroundColor;
	private Color fSelectedBarBackgroundColor;
	
	private ResourceManager fResourceManager;
	
	/**
	 * Constructor
	 * @param composite parent composite
	 * @param chartName name of the chart, 
	 * 		 if empty, then hidden
	 * @param useGradients true if gradients should be used to fill in bars
	 */
	public MultiBarViewer(Composite composite, String chartName, boolean useGradients) {
		super(composite, chartName, useGradients);
		// Every color below is created through this manager so that dispose frees them all in one
		// call.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		fNonSelectedBarColor = JazzResources.getColor(fResourceManager, new RGB(224, 224, 224));
		fNonFocusBarOutline = JazzResources.getColor(fResourceManager, new RGB(170, 170, 170));
		fSelectedBarForegroundColor = JazzResources.getColor(fResourceManager, new RGB(224, 224, 224));
		fSelectedBarBackgroundColor = JazzResources.getColor(fResourceManager, new RGB(192, 192, 192));
	}
	
	/**
	 * dispose
	 */
	@Override
	public void dispose() {
		// Releases the allocated colors before the base class tears down the rest of the viewer.
		fResourceManager.dispose();
		super.dispose();
	}	
	
	/**
	 * method implementation, see interface documentation
	 */
	@Override
	public Object getElement(Point location) {
		Object[] elements = fContentProvider.getElements(null);
		if (elements == null || elements.length == 0) {
			return null;
		} else if (elements.length == 1) {
			return elements[0];
		}
		// Example: width 302 and 4 elements give 75-pixel slots, so x=160 maps to index 2, while
		// x=301 maps to index 4 and returns null.
		int singleBarWidth = getChartBounds().width / elements.length;
		int index = location.x / singleBarWidth;
		if (index < 0 || elements.length <= index) {
			return null;
		}
		return (Object) elements[index];
	}

	/**
	 * method implementation, see interface documentation
	 */
	@Override
	public Rectangle getElementBounds(Point location) {
		Object[] elements = fContentProvider.getElements(null);
		if (elements.length == 0) {
			return new Rectangle(0, 0, 0, 0);
		}
		int singleBarWidth = getChartBounds().width / elements.length;
		// The index is not range-checked here, so the result is simply the 75-style slot
		// containing location.x at full chart height.
		int index = location.x / singleBarWidth;
		int x = singleBarWidth * index;
		int y = getChartBounds().y;
		int width = singleBarWidth;
		int height = getChartBounds().height;
		return new Rectangle(x, y, width, height);
	}
	
	/**
	 * method implementation, see interface documentation
	 */
	@Override
	public Point getMinimalSize() {
		GC gc = new GC(fComposite);
		int fontHeight = gc.textExtent("Fog").y; //$NON-NLS-1$
		int barMinHeight = MINIMAL_BAR_HEIGHT;
		gc.dispose();
		// Two text lines (header and footer) plus the bar height, one more line when the chart is
		// named, plus 3 pixels; e.g. font height 14 with a name gives 14*2+10+14+3=55.
		return new Point(-1, fontHeight*2+barMinHeight+("".equals(fChartName) ? 0 : fontHeight)+3);
	}

	/**
	 * method implementation, see interface documentation
	 */
	@Override
	public Point getPreferredSize() {
		GC gc = new GC(fComposite);
		int fontHeight = gc.textExtent("Fog").y; //$NON-NLS-1$
		int barMinHeight = PREFERRED_BAR_HEIGHT;
		gc.dispose();
		// Same formula as getMinimalSize with the larger bar height, e.g. 14*2+15+14+3=56.
		return new Point(-1, fontHeight*2+barMinHeight+("".equals(fChartName) ? 0 : fontHeight)+3);
	}
	
	/**
	 * method implementation, see implementation documentation
	 */
	@Override
	protected void onPaint(GC gc) {
		// render dataset, nothing if there is no content
		Object[] elements = fContentProvider.getElements(null);
		// Relatives are indexed in parallel with elements, one fraction per bar.
		float[] relatives = getRelativesToMax();
		if (elements.length == 0) {
			return;
		}
		
		// Example: width 303 and 4 elements give 75-pixel bars and modulo 3, so the first three
		// bars get one extra pixel each, covering all 303 pixels.
		Rectangle barBounds = new Rectangle(0, 0, getChartBounds().width / elements.length, getChartBounds().height);
		int modulo = getChartBounds().width % elements.length;
		int curX = 0;

		int chartLabelHeight = 0;
		// The chart name's height is later subtracted from each bar's available height as well.
		if (!"".equals(fChartName)) { //$NON-NLS-1$
			chartLabelHeight = gc.textExtent(fChartName).y;
			barBounds.y += chartLabelHeight;
			gc.drawString(fChartName + ": ", 0, 0, true); //$NON-NLS-1$
		}
			
		for (int a = 0; a < elements.length; a++) {
			Font font = fChartElementProvider.getFont(elements[a]);
			Font annotationFont = fChartElementProvider.getAnnotationFont(elements[a]);
			String header = fChartElementProvider.getValueAsString(elements[a]);
			String annotation = fChartElementProvider.getAnnotation(elements[a]);
			// Kept so the element font can be restored after switching to the annotation font.
			Font defaultFont = gc.getFont();
			if  (fChartElementProvider.getFont(elements[a]) != null) {
				gc.setFont(font);
			}
			Point headerSize = gc.textExtent(header);		
			int headerWidth = headerSize.x;
			int headerHeight = headerSize.y;
			Point annotationSize = null;
			if (annotation != null) {
				if  (annotationFont != null) {
					gc.setFont(annotationFont);
				}
				annotationSize = gc.textExtent(annotation);
				// The annotation sits right of the value text, so both are measured and centered
				// as one unit.
				headerWidth = annotationSize.x + ANNOTATION_SPACING + headerSize.x;
				headerHeight = Math.max(annotationSize.y, headerSize.y);
				gc.setFont(font != null ? font : defaultFont );
			}
			boolean useShortText = useShortText(gc, elements[a]);
			String footer = useShortText ? fChartElementProvider.getShortText(elements[a])
							: fChartElementProvider.getText(elements[a]);
			Point footerSize = gc.textExtent(footer);
			int footerWidth = footerSize.x;
			// Three pixels of gap are reserved between the bar area and the footer text.
			int footerHeight = footerSize.y + 3;
			
			int availBarWidth = barBounds.width - 2*MARGIN_WIDTH;
			if (modulo > 0) {
				availBarWidth += 1;
			}
			int availBarHeight = barBounds.height - headerHeight - footerHeight - chartLabelHeight;
			
			// Example: availBarHeight 40 and relative 0.5 give 20 pixels; with barBounds.height 80
			// and header height 15 the bar top is 80-35-3=42.
			int relBarHeight = Math.round(availBarHeight * relatives[a]);
			int relBarYPos = barBounds.height - (relBarHeight + headerHeight) - 3;
			
			gc.setBackground(fComposite.getBackground());
			gc.setForeground(getTextColor());
			// The header sits directly on the bar top, moved one pixel higher when the bar has no
			// height.
			int headerYPosition = relBarYPos - headerHeight - (relBarHeight == 0 ? 1 : 0);
			gc.setFont(font != null ? font : defaultFont );
			gc.drawString(header, curX + (availBarWidth / 2) - (headerWidth / 2) + MARGIN_WIDTH, headerYPosition);
			if (annotation != null) {
				if (annotationFont != null) {
					gc.setFont(annotationFont);
				}
				gc.drawString(annotation, curX + (availBarWidth / 2) - (headerWidth / 2) + MARGIN_WIDTH + ANNOTATION_SPACING + headerSize.x, headerYPosition);
				gc.setFont(font != null ? font : defaultFont );
			}

			// The shared baseline is drawn only once, one pixel above the footer area, spanning
			// the chart minus both margins.
			if (a == 0) {
				gc.setForeground(fNonFocusBarOutline);
				gc.drawLine(MARGIN_WIDTH, getChartBounds().height - footerHeight - 1, getChartBounds().width - MARGIN_WIDTH, getChartBounds().height - footerHeight - 1);
			}
			
			// Zero-height bars get no fill or outline, only header and footer. Fills are inset one
			// pixel inside the outline drawn after them, and the gradient runs vertically.
			if (relBarHeight > 0) {
				boolean isSelected = fSelectedBar == elements[a]; 
				if (fUseGradients) {
					gc.setForeground(isSelected ? 
							fSelectedBarForegroundColor : 
							fComposite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
					gc.setBackground(isSelected ? fSelectedBarBackgroundColor : fNonSelectedBarColor);
					gc.fillGradientRectangle(curX + 1 + MARGIN_WIDTH, relBarYPos + 1, availBarWidth - 1, relBarHeight - 2, true);
				} else {
					gc.setBackground(isSelected ? fSelectedBarBackgroundColor : fNonSelectedBarColor);
					gc.fillRectangle(curX + 1 + MARGIN_WIDTH, relBarYPos + 1, availBarWidth - 1, relBarHeight - 2);					
				}
				gc.setForeground(fNonFocusBarOutline);
				gc.drawRectangle(curX + MARGIN_WIDTH, relBarYPos, availBarWidth, relBarHeight - 1);
			}

			// Focus is matched by identity. A zero-height bar gets a flat 2-pixel marker just
			// above its position with no extra border.
			if (fFocussedBar == elements[a]) {
				Rectangle focusBounds = new Rectangle(curX + MARGIN_WIDTH + 1, relBarYPos + 1, availBarWidth - 1, relBarHeight - 2);
				if (relBarHeight == 0) {
					focusBounds.height = 2;
					focusBounds.y = relBarYPos - 3;
				}
				int focusBorderSize = relBarHeight != 0 ? FOCUS_BORDER_SIZE : 0;
				gc.setForeground(fComposite.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				gc.drawFocus(focusBounds.x - focusBorderSize, focusBounds.y - focusBorderSize, focusBounds.width + focusBorderSize * 2, focusBounds.height + focusBorderSize * 2);
			}
			
			gc.setBackground(fComposite.getBackground());
			gc.setForeground(getTextColor());
			gc.drawString(footer, curX + (availBarWidth / 2) - (footerWidth / 2) + MARGIN_WIDTH, getChartBounds().height-footerHeight + 3);
			
			curX += barBounds.width;
			if (modulo > 0) {
				curX += 1;
			}
			// Counting modulo down stops the extra pixel once the leftover width has been handed
			// out.
			modulo--;			
		}		
	}

		/**
	 * returns true if the shortText should be used instead of the text. This decision is
	 * made by measuring first the text and comparing it to the width of each of the multi-bars.
	 */
	private boolean useShortText(GC gc, Object element) {
		Object[] elements = fContentProvider.getElements(null);
		// The full text is always measured against the slot width minus one margin; the short text
		// is used only when the full one is wider.
		int cellWidth = getChartBounds().width / elements.length - MARGIN_WIDTH;
		int textWidth = gc.textExtent(fChartElementProvider.getText(element)).x;
		return (textWidth > cellWidth);
	}
	
	private Color getTextColor() {
		// Disabled viewers draw text in the dark shadow system color.
		int color = isEnabled() ? SWT.COLOR_LIST_FOREGROUND : SWT.COLOR_WIDGET_DARK_SHADOW;
		return fComposite.getDisplay().getSystemColor(color);
	}
}
