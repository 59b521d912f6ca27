// Stand-in for the browser-side binding class _DateTimeTextBox (package com.ibm.jdojo.dijit.form).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit.form;

public class _DateTimeTextBox extends com.ibm.jdojo.dijit.form.ValidationTextBox {
	public _DateTimeTextBox() {
	}
	public _DateTimeTextBox(com.ibm.jdojo.dijit.form._DateTimeTextBox.DateTimeTextBoxParameters params) {
	}
	public _DateTimeTextBox(com.ibm.jdojo.dijit.form._DateTimeTextBox.DateTimeTextBoxParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class DateTimeTextBoxParameters extends com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters {
		public native com.ibm.jdojo.dijit.form._DateTimeTextBox.DateTimeTextBoxParameters value(com.ibm.jdojo.util.JSDate arg);
	}
}
