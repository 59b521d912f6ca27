// Stand-in for the browser-side binding class HTMLTableCellElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLTableCellElement extends com.ibm.jdojo.dom.HTMLElement {
	public String align;
	public int colSpan;
	public String headers;
	public String width;

	public static class HTMLTableCellElementAttrs extends com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs {
		public String className;
		public String width;
		public native com.ibm.jdojo.dom.HTMLTableCellElement.HTMLTableCellElementAttrs colSpan(int arg);
	}
}
