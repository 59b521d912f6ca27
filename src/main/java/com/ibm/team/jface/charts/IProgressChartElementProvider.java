/*
 * A chart element provider for progress charts, with a maximum, value, end labels and colors.
 * BarViewer asks it for tooltip markup covering all elements at once.
 */
package com.ibm.team.jface.charts;

import org.eclipse.swt.graphics.Color;

public interface IProgressChartElementProvider extends IChartElementProvider {

	public int getMaximum();
	public String getMaxLabel();
	public String getMinLabel();
	public String getTargetName();

	public Color getProgressColor(boolean fromThemeManager);
	public Color getProgressFontColor(boolean fromThemeManager);
	public int getValue();
	
	public String getHoverMarkup(Object[] elements, boolean focus);
	
}
