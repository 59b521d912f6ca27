// Stand-in for the browser-side binding class Selection (package com.fenmevo.stubs.dom) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.dom;

public class Selection {
	public native com.fenmevo.stubs.dom.Range[] getRanges();
	public native String getSelectedText();
	public native void selectRanges(com.fenmevo.stubs.dom.Range[] ranges);
}
