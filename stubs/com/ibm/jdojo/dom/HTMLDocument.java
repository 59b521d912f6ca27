// Stand-in for the browser-side binding class HTMLDocument (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLDocument extends com.ibm.jdojo.dom.Document {
	public String baseURI;
	public com.ibm.jdojo.dom.HTMLElement body;
	public String title;
	public native void close();
	public native com.ibm.jdojo.dom.DocumentFragment createDocumentFragment();
	public native Object createEvent(String arg);
	public native void execCommand(String arg0, boolean arg1, Object arg2);
	public native com.ibm.jdojo.dom.Element getElementById(String arg);
	public native com.ibm.jdojo.dom.NodeList getElementsByName(String arg);
	public native void open();
	public native void write(Object arg);
}
