/*
 * Extends the chart element provider with per-element foreground and background colors for normal
 * and active states.
 */
package com.ibm.team.jface.charts;

import org.eclipse.swt.graphics.Color;

public interface IChartElementProviderExt extends IChartElementProvider {
	public Color getForegroundColor(Object element);
	
	public Color getBackgroundColor(Object element);
	
	public Color getActiveForegroundColor(Object element);
	
	public Color getActiveBackgroundColor(Object element);
}
