// Stand-in for the browser-side binding class Command (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public class Command extends com.fenmevo.stubs.Event {
	/** The toolbar buttons and menu items bound to the command. */
	public Object[] uiItems;
}
