// Stand-in for the browser-side binding class HTMLFileInputElement (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLFileInputElement extends com.ibm.jdojo.dom.HTMLInputElement {
	public com.ibm.jdojo.file.FileList files;
	public native void click();
}
