// Stand-in for the browser-side binding class HTMLAnchorElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLAnchorElement extends com.ibm.jdojo.dom.HTMLElement {
	public String href;
	public String rel;
	public int tabIndex;
	public String target;
	public native void dispatchEvent(com.ibm.jdojo.dom.events.MouseEvent arg);

	public static class HTMLAnchorElementAttrs extends com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs {
		public String href;
		public native com.ibm.jdojo.dom.HTMLAnchorElement.HTMLAnchorElementAttrs href(String arg);
	}
}
