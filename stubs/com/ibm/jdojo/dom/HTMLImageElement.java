// Stand-in for the browser-side binding class HTMLImageElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLImageElement extends com.ibm.jdojo.dom.HTMLElement {
	public String alt;
	public String height;
	public String src;
	public String width;

	public static class HTMLImageElementAttrs extends com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs {
		public String alt;
		public String src;
		public native com.ibm.jdojo.dom.HTMLImageElement.HTMLImageElementAttrs src(Object arg);
	}
}
