// Stand-in for the browser-side binding class DateTextBox (package com.ibm.jdojo.dijit.form).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit.form;

public class DateTextBox extends com.ibm.jdojo.dijit.form._DateTimeTextBox {
	public boolean _opened;
	public Object _picker;
	public Object constraints;
	public Object tabIndex;
	public com.ibm.jdojo.util.JSDate value;
	public DateTextBox() {
	}
	public DateTextBox(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public DateTextBox(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void _close();
	public native void _onKeyPress(com.ibm.jdojo.dom.events.KeyboardEvent arg);
	public native void _open();
}
