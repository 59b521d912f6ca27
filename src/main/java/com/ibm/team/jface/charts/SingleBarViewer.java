/*
 * Draws one horizontal bar split into segments, one per content element, with each segment's width
 * a fraction of the chart width taken from getRelatives(). onPaint lays the segments out left to
 * right, puts a value label above each and a name label below, and caches the segment bounds. With
 * exactly two elements and either progress mode or percentages on, it then overlays percentage
 * labels, and in progress mode also a marker, a difference label and a translucent difference
 * band. The band's bounds go into fProgressDifBounds, which getElement and getElementBounds test
 * first, so hit-testing the band depends on an earlier paint.
 */
package com.ibm.team.jface.charts;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Paints and hit-tests using state inherited from BarViewer: the providers, chart name, selected
 * and focused bar, gradient flag and host composite.
 */
public class SingleBarViewer extends BarViewer {
	
	/**
	 * Bar height in pixels that getMinimalSize adds to the text rows.
	 */
	private static final int MINIMAL_BAR_HEIGHT = 6;
	private static final int PREFERRED_BAR_HEIGHT = 9;
	/**
	 * Horizontal gap in pixels between a value label and its annotation.
	 */
	private static final int ANNOTATION_SPACING = 5;
	
	/**
	 * Set only by onPaint in progress mode with two elements, and null before that; it keeps the
	 * last painted band until a later paint replaces it.
	 */
	private Rectangle fProgressDifBounds;
	private boolean fDrawTopText;
	private boolean fDrawPercentage;

	/**
	 * Top text is on and percentages stay off, since the boolean field defaults to false.
	 */
	public SingleBarViewer(Composite composite, String chartName, boolean useGradients) {
		super(composite, chartName, useGradients);
		fDrawTopText = true;
	}
	public SingleBarViewer(Composite composite, String chartName, boolean useGradients, boolean drawTopText, boolean drawPercentage) {
		super(composite, chartName, useGradients);
		fDrawTopText = drawTopText;
		fDrawPercentage = drawPercentage;
	};
	
	/**
	 * Returns this viewer when the point lies in the progress band. Otherwise it sums the
	 * truncated segment widths until position.x falls before the running edge. For example, width
	 * 100 and relatives 0.333 and 0.667 give edges 33 and 99, so x = 99 returns null. A single
	 * element is returned whatever the position.
	 */
	public Object getElement(Point position) {
		if (fChartElementProvider instanceof IProgressChartElementProvider && fProgressDifBounds != null && fProgressDifBounds.contains(position)) {
			return this;
		}
		Object[] elements = fContentProvider.getElements(null);
		if (elements == null || elements.length == 0)
			return null;
		if (elements.length == 1)
			return elements[0];
		float relatives[] = getRelatives();
		int curX = 0;
		for (int i = 0; i < elements.length; i++) {
			curX += (int) (getChartBounds().width * relatives[i]);
			if (position.x < curX)
				return elements[i];
		}
		return null;
	}
	
	/**
	 * Uses the same running-edge walk as getElement, then subtracts the matched width again to get
	 * the segment's left edge; if no segment matched, the last index is used.
	 */
	public Rectangle getElementBounds(Point position) {
		if (fChartElementProvider instanceof IProgressChartElementProvider && fProgressDifBounds != null && fProgressDifBounds.contains(position)) {
			return fProgressDifBounds;
		}
		Object[] elements = fContentProvider.getElements(null);
		if (elements.length == 0)
			return new Rectangle(0, 0, 0, 0);
		float relatives[] = getRelatives();
		int curX = 0;
		int hoveredIndex = -1;
		for (int i = 0; i < elements.length; i++) {
			curX += (int) (getChartBounds().width * relatives[i]);
			if (position.x < curX) { 
				hoveredIndex = i; 
				curX -= (int) (getChartBounds().width * relatives[i]);
				break; 
			}
		}
		if (hoveredIndex == -1)
			hoveredIndex = elements.length - 1;
		int x = curX, y = getChartBounds().y, width = (int) (getChartBounds().width * relatives[hoveredIndex]), height = getChartBounds().height;
		return new Rectangle(x, y, width, height);
	}
	
	/**
	 * Height is one text row, or two when top text is on (value above, name below), plus the bar,
	 * plus a row for a non-empty chart name, plus 6 pixels. With 15-pixel text and both rows and a
	 * name, that is 30 + 6 + 15 + 6 = 57. The width of -1 equals SWT.DEFAULT.
	 */
	public Point getMinimalSize() {
		GC gc = new GC(fComposite);
		int textHeight = gc.textExtent("Fog").y;
		int barMinHeight = MINIMAL_BAR_HEIGHT;
		gc.dispose();
		return new Point(-1, textHeight * (fDrawTopText ? 2 : 1) + barMinHeight + (!"".equals(fChartName) ? textHeight : 0) + 6);
	}

	/**
	 * Same formula as getMinimalSize but with PREFERRED_BAR_HEIGHT.
	 */
	public Point getPreferredSize() {
		GC gc = new GC(fComposite);
		int textHeight = gc.textExtent("Fog").y;
		int barMinHeight = PREFERRED_BAR_HEIGHT;
		gc.dispose();
		return new Point(-1, textHeight * (fDrawTopText ? 2 : 1) + barMinHeight + (!"".equals(fChartName) ? textHeight : 0) + 6);
	}

	protected void onPaint(GC gc) {
		Object[] elements = fContentProvider.getElements(null);
		float relatives[] = getRelatives();
		int curX = 0;
		boolean inProgressMode = fChartElementProvider instanceof IProgressChartElementProvider;
		boolean drawStringsTransparent = getDrawStringsTransparent();
		// Segment bounds are kept here because the percentage pass and the difference band reuse
		// them after the loop.
		ArrayList<Rectangle> cacheBarBounds = new ArrayList<Rectangle>();
		int chartLabelHeight = 0;
		// The chart name is drawn at the origin, and its height moves every segment down by
		// chartLabelHeight.
		if (!"".equals(fChartName)) {
			chartLabelHeight = gc.textExtent(fChartName).y;
			gc.drawString(fChartName + ": ", 0, 0, true);
		}
		for (int i = 0; i < elements.length; i++) {
			Rectangle barBounds = new Rectangle(curX, chartLabelHeight, (int) (getChartBounds().width * relatives[i]), getChartBounds().height);
			cacheBarBounds.add(barBounds);
			// The GC's current font is remembered so it can be restored after switching to an
			// annotation font.
			Font defaultFont = gc.getFont();
			Font font = fChartElementProvider.getFont(elements[i]);
			Font annotationFont = fChartElementProvider.getAnnotationFont(elements[i]);
			
			if (font != null) {
				gc.setFont(font);
			}
			
			Color barBgColor, barFgColor, barActiveBgColor, barActiveFgColor;
			// Colours come from the extended provider when it is available; otherwise they are
			// looked up by keys made from the element's string form plus a suffix.
			if (fChartElementProvider instanceof IChartElementProviderExt) {
				IChartElementProviderExt extProvider = (IChartElementProviderExt)fChartElementProvider;
				barBgColor = extProvider.getBackgroundColor(elements[i]);
				barFgColor = extProvider.getForegroundColor(elements[i]);
				barActiveBgColor = extProvider.getActiveBackgroundColor(elements[i]);
				barActiveFgColor = extProvider.getActiveForegroundColor(elements[i]);
			} else {
				barBgColor = fChartElementProvider.getColor(elements[i] + "_bg"); //$NON-NLS-1$
				barFgColor = fChartElementProvider.getColor(elements[i] + "_fg"); //$NON-NLS-1$
				barActiveBgColor = fChartElementProvider.getColor(elements[i] + "_activeBg"); //$NON-NLS-1$
				barActiveFgColor = fChartElementProvider.getColor(elements[i] + "_activeFg");					 //$NON-NLS-1$
			}
			
			gc.setForeground(getTextColor());
			int posX = 0;
			int textHeight = 0;
			if (fDrawTopText) {
				String value = fChartElementProvider.getValueAsString(elements[i]);
				String annotation = fChartElementProvider.getAnnotation(elements[i]);
				// In progress mode the first and last segments show the provider's min and max
				// labels instead of their values.
				if (inProgressMode) {
					if (i == 0)
						value = ((IProgressChartElementProvider)fChartElementProvider).getMinLabel();
					else if (i == elements.length - 1)
						value = ((IProgressChartElementProvider)fChartElementProvider).getMaxLabel();
					
				} 
				
				Point valueSize = gc.textExtent(value);
				// Adds 3 pixels of padding; textHeight then becomes the offset from the segment
				// top to the bar.
				valueSize.y += 3;
				int textWidth = valueSize.x;
				textHeight = valueSize.y; 
				Point annotationSize = null;
				int annotationWidth = 0;
				if (annotation != null) {
					if (annotationFont != null) {
						gc.setFont(annotationFont);
					}
					annotationSize = gc.textExtent(annotation);
					annotationWidth = annotationSize.x;
					textWidth += ANNOTATION_SPACING + annotationWidth;
					textHeight = Math.max(textHeight, annotationSize.y);
					gc.setFont(font != null ? font : defaultFont);
				}
				
				// Centres the text over its segment. A zero-width segment puts it to the right of
				// curX, the first segment pins it left and the last pins it right, and then it is
				// clamped inside the chart. For example, curX 40, width 60 and text 20 give 40 +
				// 30 - 10 = 60.
				posX = curX + barBounds.width / 2 - textWidth / 2;
				if (barBounds.width == 0)
					posX = curX + textWidth + 5;
				if (i == 0)
					posX = 0;
				else if (i == elements.length - 1)
					posX = getChartBounds().width - textWidth;
				if (posX < 0)
					posX = 0;
				else if (posX + textWidth > getChartBounds().width)
					posX = getChartBounds().width - textWidth;
				if (!drawStringsTransparent)
					gc.setBackground(fComposite.getBackground());
				gc.drawString(value, posX, barBounds.y, drawStringsTransparent);
				if (annotation != null) {
					if (annotationFont != null) {
						gc.setFont(annotationFont);
					}
					gc.drawString(annotation, posX + valueSize.x + ANNOTATION_SPACING, barBounds.y, drawStringsTransparent);
					if (annotationFont != null) {
						gc.setFont(font != null ? font : defaultFont);
					}
				}
			}
			// The short text is used when the full text is wider than the segment's truncated
			// width.
			boolean useShortText = useShortText(gc, elements[i], relatives[i]);
			String name = useShortText ? fChartElementProvider.getShortText(elements[i]) : fChartElementProvider.getText(elements[i]);
			Point nameSize = gc.textExtent(name);
			
			
			posX = curX + barBounds.width / 2 - nameSize.x / 2;
			if (barBounds.width == 0)
				posX = curX + nameSize.x + 5;
			if (i == 0)
				posX = 0;
			else if (i == elements.length - 1)
				posX = getChartBounds().width - nameSize.x;
			if (posX < 0)
				posX = 0;
			else if (posX + nameSize.x > getChartBounds().width)
				posX = getChartBounds().width - nameSize.x;
			if (!drawStringsTransparent)
				gc.setBackground(fComposite.getBackground());
			gc.drawString(name, posX, barBounds.height - nameSize.y, drawStringsTransparent);
			// The bar gets what remains of the height after the labels, and never less than 1. For
			// example, 60 - 18 - 15 - 15 - 3 = 9, which is split into halves of 4.
			int availableBarHeight = barBounds.height - textHeight - nameSize.y - chartLabelHeight - 3;
			if (availableBarHeight <= 0)
				availableBarHeight = 1;
			
			// The upper half runs a vertical gradient from the foreground to the background
			// colour. The lower half swaps the two colours, so the shading mirrors around the
			// middle.
			gc.setBackground(fSelectedBar == elements[i] ? barActiveBgColor : barBgColor);
			if (fUseGradients) {
				gc.setForeground(fSelectedBar == elements[i] ? barActiveFgColor : barFgColor);
				gc.fillGradientRectangle(barBounds.x + 1, barBounds.y + textHeight + 1, barBounds.width - 2, availableBarHeight / 2, true);
			} else {
				gc.setForeground(fSelectedBar == elements[i] ? barActiveFgColor : barFgColor);
				gc.fillRectangle(barBounds.x + 1, barBounds.y + textHeight, barBounds.width - 2, availableBarHeight / 2);
			}
			gc.setBackground(fSelectedBar == elements[i] ? barActiveFgColor : barFgColor);
			gc.setForeground(fSelectedBar == elements[i] ? barActiveBgColor : barBgColor);
			if (fUseGradients) {
				gc.fillGradientRectangle(barBounds.x + 1, barBounds.y + 1 + availableBarHeight / 2 + textHeight, barBounds.width - 2, availableBarHeight / 2 - 1, true);
			} else	
				gc.fillRectangle(barBounds.x + 1, barBounds.y + availableBarHeight / 2 + textHeight, barBounds.width - 2, availableBarHeight / 2);
			// The outline and focus rectangle are drawn only when the bar is taller than 1 pixel.
			if (availableBarHeight > 1) {
				gc.setForeground(barActiveBgColor);
				gc.drawRectangle(barBounds.x, barBounds.y + textHeight, barBounds.width - 1, barBounds.height - 1 - textHeight - nameSize.y - chartLabelHeight - 3);
				if (fFocussedBar == elements[i]) {
					Rectangle focusBounds = new Rectangle(barBounds.x + 1, barBounds.y + textHeight + 1, barBounds.width - 2, barBounds.height - textHeight - nameSize.y - chartLabelHeight - 2);					
					// A zero-width focused bar still gets a 2-pixel focus rectangle, shifted left
					// but never below x = 0.
					if (focusBounds.width <= 0) {
						focusBounds.width = 2;
						focusBounds.x = Math.max(0, focusBounds.x - 2); 
					}
					gc.setForeground(fComposite.getDisplay().getSystemColor(SWT.COLOR_BLACK));
					gc.drawFocus(focusBounds.x, focusBounds.y, focusBounds.width, focusBounds.height - 3);
				}
			}
			curX += barBounds.width;
		}
		
		// The overlay applies only when there are exactly two elements.
		if ((inProgressMode || fDrawPercentage) && elements.length == 2) {
			int qryValueA = fChartElementProvider.getValue(elements[0]);
			int qryValueB = fChartElementProvider.getValue(elements[1]);
			int qryValueSum = qryValueA + qryValueB;
			int todayPosX = 0;
			IProgressChartElementProvider progressProvider = null;
			int labelHeight = gc.textExtent("Fog").y;
			boolean isProgressPositive = false;
			
			curX = 0;
			if (inProgressMode) {
				progressProvider = (IProgressChartElementProvider)fChartElementProvider;
				// Expected progress is sum × value ÷ maximum. For example, a sum of 40, value 3
				// and maximum 10 give 12; an actual value of 15 is then positive with a difference
				// of 3, shown as "+3".
				int exptectedProgress = (int)((float)(qryValueSum * progressProvider.getValue()) / progressProvider.getMaximum());
				int actualProgress = qryValueA;
				isProgressPositive = actualProgress >= exptectedProgress;
				gc.setForeground(progressProvider.getProgressFontColor(isProgressPositive));
				todayPosX = (int)((float)(getChartBounds().width * progressProvider.getValue()) / progressProvider.getMaximum());
				
				int progressDif = actualProgress - exptectedProgress;
				if (progressDif < 0)
					progressDif *= -1;
				String appendix = isProgressPositive ? "+" : "-"; //$NON-NLS-1$ //$NON-NLS-2$
				String progressDifValue = appendix + String.valueOf(progressDif);
				int progressDifLabelWidth = gc.textExtent(progressDifValue).x;
				int progressDifLabelPoxX = todayPosX - progressDifLabelWidth / 2;
				// The difference label is kept between the min and max labels. A "|" is added on
				// the side where it was pushed.
				int minBound = gc.textExtent(progressProvider.getMinLabel()).x + 1; // 1 as spacing
				int maxBound = getChartBounds().width - gc.textExtent(progressProvider.getMaxLabel()).x - 4;
				
				if (progressDifLabelPoxX < minBound) {
					progressDifLabelPoxX = minBound;
					progressDifValue = "|" + progressDifValue; //$NON-NLS-1$
				}
				if (progressDifLabelPoxX + progressDifLabelWidth > maxBound) {
					progressDifLabelPoxX = maxBound - progressDifLabelWidth;
					progressDifValue = progressDifValue + "|"; //$NON-NLS-1$
				}
				gc.drawString(progressDifValue, progressDifLabelPoxX, 0, true);
				// The marker is a small triangle, three rows widening downward from trianglePosY,
				// placed at x in the range [2, width - 3].
				int trianglePosY = getChartBounds().height - labelHeight - 3;
				if (todayPosX <= 0)
					todayPosX = 2;
				else if (todayPosX >= getChartBounds().width) {
					todayPosX = getChartBounds().width - 3;
				}
				gc.drawPoint(todayPosX, trianglePosY);
				gc.drawLine(todayPosX - 1, trianglePosY + 1, todayPosX + 1, trianglePosY + 1);
				gc.drawLine(todayPosX - 2, trianglePosY + 2, todayPosX + 2, trianglePosY + 2);
			}
			
			// Returns before dividing by a zero sum; the percentages and the band are skipped, and
			// fProgressDifBounds keeps its earlier value.
			if (qryValueA == 0 && qryValueB == 0)
				return;
			// A's percentage is truncated and B takes the remainder, so the two always add to 100.
			// For example, values 1 and 2 give 33 and 67.
			int qryValueAInPercent = (int) (((float)(100) / qryValueSum) * qryValueA);
			int qryValueBInPercent = 100 - qryValueAInPercent;
			
			for (int i = 0; i < elements.length; i++) {
				Rectangle barBounds = cacheBarBounds.get(i);
				String value = String.valueOf(i == 0 ? qryValueAInPercent : qryValueBInPercent) + "%"; //$NON-NLS-1$
				Point valueSize = gc.textExtent(value);
				int posX = curX + barBounds.width / 2 - valueSize.x / 2;
				if (barBounds.width == 0)
					posX = curX + valueSize.x + 5;
				if (posX < 0)
					posX = 0;
				else if (posX + valueSize.x > getChartBounds().width)
					posX = getChartBounds().width - valueSize.x;
				gc.setForeground(getTextColor());
				// With top text the label is centred in the chart height; without it, it is
				// centred in the space above the name row.
				gc.drawString(value, posX, barBounds.y + (fDrawTopText ? getChartBounds().height / 2 - valueSize.y / 2 :  Math.max(0, (barBounds.height - valueSize.y - 3 - valueSize.y) / 2)), true); 
				
				curX += barBounds.width;
			}
			
			if (inProgressMode) {
				Rectangle difBarBounds = new Rectangle(0, 0, 0, 0);
				Rectangle firstBarBounds = cacheBarBounds.get(0);
				Rectangle secondBarBounds = cacheBarBounds.get(1);
				// If the marker falls in the first segment, the band runs from the marker to that
				// segment's end; otherwise it runs from the start of the second segment to the
				// marker.
				if (todayPosX < secondBarBounds.x) {
					difBarBounds.x = todayPosX;
					difBarBounds.y = firstBarBounds.y + labelHeight + 1 + 3;
					difBarBounds.width = firstBarBounds.x + firstBarBounds.width - todayPosX - 1; 
					difBarBounds.height = firstBarBounds.height - labelHeight * 2 - 2 - 6;
				} else {
					difBarBounds.x = secondBarBounds.x + 1;
					difBarBounds.y = secondBarBounds.y + labelHeight + 1 + 3;
					difBarBounds.width = todayPosX - firstBarBounds.width; 
					difBarBounds.height = secondBarBounds.height - labelHeight * 2 - 2 - 6;
				}
				gc.setBackground(progressProvider.getProgressColor(isProgressPositive));
				gc.setAlpha(35);
				gc.fillRectangle(difBarBounds);
				// The stored band spans the full chart height, so hover anywhere in that column
				// hits it.
				fProgressDifBounds = new Rectangle(difBarBounds.x, getChartBounds().y, difBarBounds.width, getChartBounds().height);
			}
		}
	}
	
	/**
	 * Strings are drawn transparently only in progress mode; otherwise text is drawn over the
	 * composite's background colour.
	 */
	protected boolean getDrawStringsTransparent() {
		return fChartElementProvider instanceof IProgressChartElementProvider;
	}
	
	/**
	 * Compares the full text's pixel width with the segment's truncated width.
	 */
	private boolean useShortText(GC gc, Object element, float relWidth) {
		int cellWidth = (int) (getChartBounds().width * relWidth);
		if (gc.textExtent(fChartElementProvider.getText(element)).x > cellWidth)
			return true;
		return false;
	}
	
	/**
	 * Text uses the list foreground colour when the viewer is enabled and the dark shadow colour
	 * when it is disabled.
	 */
	private Color getTextColor() {
		int color = isEnabled() ? SWT.COLOR_LIST_FOREGROUND : SWT.COLOR_WIDGET_DARK_SHADOW;
		return fComposite.getDisplay().getSystemColor(color);
	}
}
