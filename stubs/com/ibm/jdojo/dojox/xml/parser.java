// Stand-in for the browser-side binding class parser (package com.ibm.jdojo.dojox.xml).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dojox.xml;

public class parser {
	public static native String innerXML(com.ibm.jdojo.dom.Document arg);
	public static native com.ibm.jdojo.dom.Document parse(String arg0, String arg1);
	public static native void removeChildren(Object arg);
	public static native void replaceChildren(com.ibm.jdojo.dom.HTMLElement arg0, Object arg1);
	public static native String textContent(Object arg);
	public static native void textContent(com.ibm.jdojo.dom.Node arg0, String arg1);
}
