// Stand-in for the browser-side binding class Element (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class Element extends com.ibm.jdojo.dom.Node {
	public int offsetHeight;
	public int offsetWidth;
	public native String getAttribute(String arg);
	public native com.ibm.jdojo.dom.NodeList getElementsByTagName(String arg);
	public native void normalize();
	public native void removeAttribute(String arg);
	public native void removeAttributeNode(com.ibm.jdojo.dom.Attr arg);
	public native void setAttribute(String arg0, String arg1);
}
