// Stand-in for the browser-side binding class Element (package com.fenmevo.stubs.dom) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.dom;

public class Element extends com.fenmevo.stubs.dom.Node {
	/** element: a tag name or a native element; ownerDocument may be null. */
	public Element(Object element, Object ownerDocument) {
	}
	/** The native DOM element. */
	public com.ibm.jdojo.dom.Element $;

	public static class ClientRect {
		public int bottom;
		public int height;
		public int top;
	}

	public static class DocumentPosition {
		public int y;
	}

	public native void append(com.fenmevo.stubs.dom.Node node, boolean toStart);
	public native void focus(boolean defer);
	public native com.fenmevo.stubs.dom.Element.ClientRect getClientRect();
	public native com.fenmevo.stubs.dom.Element.DocumentPosition getDocumentPosition();
	public native com.fenmevo.stubs.dom.Element getParent();
	public native String getText();
	public native void removeAttribute(String name);
	public native void remove();
	public native void remove(boolean preserveChildren);
	public native void setAttribute(String name, Object value);
	public native void setText(String text);
}
