// Stand-in for the browser-side binding class NumberTextBox (package com.ibm.jdojo.dijit.form).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit.form;

public class NumberTextBox extends com.ibm.jdojo.dijit.form.ValidationTextBox {
	public NumberTextBox() {
	}
	public NumberTextBox(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public NumberTextBox(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class Constraints {
		public boolean fractional;
		public int max;
		public int min;
		public int places;
	}
}
