package com.ibm.team.jface.charts;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.IViewSite;

/**
 * IChartElementProvider is the abstraction for all text and font data for a single chart element.
 * Implementors of this interface must be able to handle some common scenarios based on the context of the
 * given ChartElement.
 */
public interface IChartElementProvider {

	/**
	 * Initializes the chart element provider and the given view site.
	 *
	 * @param site a view site to retrieve all necessary resources
	 */
	public void init(IViewSite site);
	
	/**
	 * Returns the color for the current element
	 *
	 * @param element the current element in the chart
	 * @return a color
	 */
	public Color getColor(Object element);
	
	/**
	 * Returns the font for the current element
	 *
	 * @param element the current element in the chart
	 * @return a font
	 */
	public Font getFont(Object element);

	/**
	 * Returns a short text description for the current element
	 *
	 * @param element the current element in the chart
	 * @return a String
	 */
	public String getShortText(Object element);

	/**
	 * Returns a text description for the current element
	 *
	 * @param element the current element in the chart
	 * @return a String
	 */
	public String getText(Object element);

	/**
	 * Returns an integer value of the current element
	 *
	 * @param element the current element in the chart
	 * @return an integer value
	 */
	public int getValue(Object element);

	/**
	 * Returns a string representation (or description) of the value of the current element
	 *
	 * @param element the current element in the chart
	 * @return a String
	 */
	public String getValueAsString(Object element);

	/**
	 * Returns a short annotation for the current element, it could be only one character
	 *
	 * @param element the current element in the chart
	 * @return a String
	 */
	public String getAnnotation(Object element);	
	
	/**
	 * Returns a font for the current annotation for the current element
	 *
	 * @param element the current element in the chart
	 * @return a Font
	 */
	public Font getAnnotationFont(Object element);
	
	/**
	 * Is this element currently busy loading=
	 *
	 * @param element the current element in the chart
	 * @return true is this element is busy loading, e.g. updating
	 */
	
	public boolean isBusyLoading(Object element);
	/**
	 * Called to dispose this IChartElementProvider and free associated resources
	 */
	public void dispose();
}
