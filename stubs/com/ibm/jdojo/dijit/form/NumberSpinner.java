// Stand-in for the browser-side binding class NumberSpinner (package com.ibm.jdojo.dijit.form).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit.form;

public class NumberSpinner extends com.ibm.jdojo.dijit.form.NumberTextBox {
	public NumberSpinner() {
	}
	public NumberSpinner(com.ibm.jdojo.dijit.form.NumberSpinner.NumberSpinnerParameters params) {
	}
	public NumberSpinner(com.ibm.jdojo.dijit.form.NumberSpinner.NumberSpinnerParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}

	public static class NumberSpinnerParameters extends com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters {
		public com.ibm.jdojo.dijit.form.NumberTextBox.Constraints constraints;
		public native com.ibm.jdojo.dijit.form.NumberSpinner.NumberSpinnerParameters intermediateChanges(boolean arg);
		public native com.ibm.jdojo.dijit.form.NumberSpinner.NumberSpinnerParameters value(String arg);
	}
}
