// Stand-in for the browser-side binding class XhrArgs (package com.ibm.jdojo.base).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.base;

public class XhrArgs extends com.ibm.jdojo.base.IoArgs {
	public Object content;
	public Object error;
	public Object handle;
	public String handleAs;
	public com.ibm.jdojo.util.JSMap headers;
	public Object load;
	public boolean sync;
	public String url;
}
