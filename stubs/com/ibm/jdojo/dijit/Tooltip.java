// Stand-in for the browser-side binding class Tooltip (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class Tooltip extends com.ibm.jdojo.dijit._Widget {
	public Tooltip() {
	}
	public Tooltip(com.ibm.jdojo.dijit.Tooltip.TooltipParameters params) {
	}
	public Tooltip(com.ibm.jdojo.dijit.Tooltip.TooltipParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class TooltipParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public com.ibm.jdojo.dom.Node[] connectId;
		public String label;
	}
}
