// Stand-in for the browser-side binding class MenuSeparator (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class MenuSeparator extends com.ibm.jdojo.dijit._Widget {
	public MenuSeparator() {
	}
	public MenuSeparator(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public MenuSeparator(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
}
