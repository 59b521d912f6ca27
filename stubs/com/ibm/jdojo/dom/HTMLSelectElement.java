// Stand-in for the browser-side binding class HTMLSelectElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLSelectElement extends com.ibm.jdojo.dom.HTMLElement {
	public boolean disabled;
	public int length;
	public boolean multiple;
	public com.ibm.jdojo.dom.HTMLCollection options;
	public int selectedIndex;
	public int size;
	public String value;
	public native void add(Object arg0, Object arg1);
	public native void remove(int arg);

	public static class HTMLSelectElementAttrs extends com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs {
		public native com.ibm.jdojo.dom.HTMLSelectElement.HTMLSelectElementAttrs size(int arg);
	}
}
