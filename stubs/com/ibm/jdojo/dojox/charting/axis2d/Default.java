// Stand-in for the browser-side binding class Default (package com.ibm.jdojo.dojox.charting.axis2d).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dojox.charting.axis2d;

public class Default {

	public static class Axis2dOptionalParams {
		public boolean includeZero;
		public com.ibm.jdojo.dojox.charting.axis2d.Default.LabelProperties[] labels;
		public boolean majorLabels;
		public boolean natural;
		public boolean vertical;
	}

	public static class LabelProperties {
		public String text;
		public int value;
	}
}
