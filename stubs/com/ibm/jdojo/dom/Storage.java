// Stand-in for the browser-side binding class Storage (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class Storage {
	public int length;
	public native void clear();
	public native String getItem(String arg);
	public native Object key(int arg);
	public native void removeItem(String arg);
	public native void setItem(String arg0, String arg1);
}
