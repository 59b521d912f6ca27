// Stand-in for the browser-side binding class Separator (package com.ibm.jdojo.jazz.ui.toolbar).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.ui.toolbar;

public class Separator extends com.ibm.jdojo.dijit._Widget {
	public Separator() {
	}
	public Separator(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public Separator(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
}
