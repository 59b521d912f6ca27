package com.ibm.team.apt.web.ui.internal.viewlet;

import com.ibm.jdojo.dashboard.web.ui.Viewlet;
import com.ibm.jdojo.dijit._Widget;

/**
 * Widget parameters for the ChartViewer, carrying the parent viewlet
 * in addition to the core widget parameters.
 */
public class ChartViewerParameters extends _Widget._WidgetParameters {
	
	/**
	 * stores the parent viewlet for internal viewer instance
	 */
	public Viewlet viewlet;
	
	/**
	 * fluent setter for the parent viewlet
	 */
	public native ChartViewerParameters viewlet(Viewlet viewlet);
	
}
