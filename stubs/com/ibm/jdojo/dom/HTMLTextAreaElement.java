// Stand-in for the browser-side binding class HTMLTextAreaElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLTextAreaElement extends com.ibm.jdojo.dom.HTMLElement {
	public int cols;
	public boolean disabled;
	public int rows;
	public int tabIndex;
	public String value;

	public static class HTMLTextAreaElementAttrs extends com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs {
		public native com.ibm.jdojo.dom.HTMLTextAreaElement.HTMLTextAreaElementAttrs value(String arg);
	}
}
