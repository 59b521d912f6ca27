// Stand-in for the browser-side binding class ValidationTextBox (package com.ibm.jdojo.dijit.form).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit.form;

public class ValidationTextBox extends com.ibm.jdojo.dijit.form.TextBox {
	public ValidationTextBox() {
	}
	public ValidationTextBox(com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters params) {
	}
	public ValidationTextBox(com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void displayMessage(String arg);
	public native boolean isValid(boolean arg);
	public native void onChange(Object arg);

	public static class ValidationTextBoxParameters extends com.ibm.jdojo.dijit.form.TextBox.TextBoxParameters {
		public native com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters displayedValue(String arg);
		public native com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters invalidMessage(String arg);
		public native com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters promptMessage(String arg);
		public native com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters regExp(String arg);
		public native com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters required(boolean arg);
		public native com.ibm.jdojo.dijit.form.ValidationTextBox.ValidationTextBoxParameters trim(boolean arg);
	}
}
