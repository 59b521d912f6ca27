// Stand-in for the browser-side binding class CheckBox (package com.ibm.jdojo.dijit.form).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit.form;

public class CheckBox extends com.ibm.jdojo.dijit.form._FormWidget {
	public boolean checked;
	public CheckBox() {
	}
	public CheckBox(com.ibm.jdojo.dijit.form.CheckBox.CheckBoxParameters params) {
	}
	public CheckBox(com.ibm.jdojo.dijit.form.CheckBox.CheckBoxParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void attr(String arg0, String arg1);

	public static class CheckBoxParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
	}
}
