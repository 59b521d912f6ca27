// Binding declaration of the web UI's own script widget TwoStateButton (package com.ibm.jdojo.jazz.ui.toolbar), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui.toolbar;

public class TwoStateButton extends com.ibm.jdojo.jazz.ui.toolbar.Button {
	public TwoStateButton() {
	}
	public TwoStateButton(com.ibm.jdojo.jazz.ui.toolbar.TwoStateButton.TwoStateButtonParameters params) {
	}
	public TwoStateButton(com.ibm.jdojo.jazz.ui.toolbar.TwoStateButton.TwoStateButtonParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void setPressed(Object arg);

	public static class TwoStateButtonParameters extends com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters {
		public String titlePressed;
		public native com.ibm.jdojo.jazz.ui.toolbar.TwoStateButton.TwoStateButtonParameters titlePressed(String arg);
	}
}
