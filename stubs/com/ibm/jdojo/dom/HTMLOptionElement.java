// Stand-in for the browser-side binding class HTMLOptionElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLOptionElement extends com.ibm.jdojo.dom.HTMLElement {
	public boolean defaultSelected;
	public boolean disabled;
	public int index;
	public String label;
	public boolean selected;
	public String text;
	public String value;

	public static class HTMLOptionElementAttrs extends com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs {
		public native com.ibm.jdojo.dom.HTMLOptionElement.HTMLOptionElementAttrs defaultSelected(boolean arg);
		public native com.ibm.jdojo.dom.HTMLOptionElement.HTMLOptionElementAttrs selected(boolean arg);
	}
}
