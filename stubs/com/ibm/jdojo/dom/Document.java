// Stand-in for the browser-side binding class Document (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class Document extends com.ibm.jdojo.dom.Node {
	public com.ibm.jdojo.dom.Element activeElement;
	public com.ibm.jdojo.dom.Element documentElement;
	public boolean importNode;
	public native <R> R createElement(Object tagName);
	public native <R> R createTextNode(String arg);
	public native com.ibm.jdojo.dom.NodeList getElementsByTagName(String arg);
	public native com.ibm.jdojo.dom.NodeList getElementsByTagNameNS(String arg0, String arg1);
	public native com.ibm.jdojo.dom.Element importNode(com.ibm.jdojo.dom.Element arg0, boolean arg1);
}
