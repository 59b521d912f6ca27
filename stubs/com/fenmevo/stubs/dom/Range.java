// Stand-in for the browser-side binding class Range (package com.fenmevo.stubs.dom) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.dom;

public class Range {
	public Range(Object root) {
	}
	public com.fenmevo.stubs.dom.Element root;
	public native com.fenmevo.stubs.dom.Element getCommonAncestor(boolean includeSelf, boolean ignoreTextNode);
	public native void moveToPosition(Object node, int position);
}
