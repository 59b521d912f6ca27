// Stand-in for the browser-side binding class Chart2D (package com.ibm.jdojo.dojox.charting).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dojox.charting;

public class Chart2D {
	public Chart2D(com.ibm.jdojo.dom.HTMLElement arg0, Object arg1) {
	}
	public native void addAxis(String arg0, com.ibm.jdojo.dojox.charting.axis2d.Default.Axis2dOptionalParams arg1);
	public native void addPlot(String arg0, com.ibm.jdojo.dojox.charting.plot2d.Bars.BarsOptionalParams arg1);
	public native void addSeries(String arg0, Object[] arg1, com.ibm.jdojo.dojox.charting.Chart2D.SeriesArgs arg2);
	public native void destroy();
	public native void render();
	public native void updateSeries(String arg0, Object[] arg1);

	public static class SeriesArgs {
		public String fill;
	}
}
