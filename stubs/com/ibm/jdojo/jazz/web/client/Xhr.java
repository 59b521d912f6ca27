// Stand-in for the browser-side binding class Xhr (package com.ibm.jdojo.jazz.web.client).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.web.client;

public class Xhr {
	public static native void rawXhrPost(com.ibm.jdojo.base.XhrPostArgs arg);
	public static native <R> com.ibm.jdojo.base.Deferred<R> xhrGet(com.ibm.jdojo.base.XhrArgs arg);
}
