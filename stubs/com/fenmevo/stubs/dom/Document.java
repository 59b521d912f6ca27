// Stand-in for the browser-side binding class Document (package com.fenmevo.stubs.dom) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.dom;

public class Document {
	public static class AttributesAndStyles {
		public AttributesAndStyles() {
		}
		public native com.fenmevo.stubs.dom.Document.AttributesAndStyles attributes(Object attributes);
	}

	public native com.fenmevo.stubs.dom.Element createElement(Object name, com.fenmevo.stubs.dom.Document.AttributesAndStyles attributesAndStyles);
	/** Creates a text node; the program's callers hold the result as an Element. */
	public native com.fenmevo.stubs.dom.Element createText(String text);
	public native com.fenmevo.stubs.dom.Element getById(String elementId);
}
