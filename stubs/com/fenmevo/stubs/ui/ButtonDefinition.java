// Stand-in for the browser-side binding class ButtonDefinition (package com.fenmevo.stubs.ui) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.ui;

public class ButtonDefinition {
	public ButtonDefinition() {
	}
	/** The button as the toolbar built it. */
	public com.fenmevo.stubs.ui.ButtonDefinition.Built __;

	public static class Built {
		/** The id of the button's DOM node. */
		public String id;
	}

	public native com.fenmevo.stubs.ui.ButtonDefinition command(String command);
	public native com.fenmevo.stubs.ui.ButtonDefinition label(String label);
	public native com.fenmevo.stubs.ui.ButtonDefinition toolbar(String toolbar);
}
