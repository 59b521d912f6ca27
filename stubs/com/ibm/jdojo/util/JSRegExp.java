// Stand-in for the browser-side binding class JSRegExp (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSRegExp {
	public boolean global;
	public boolean ignoreCase;
	public boolean multiline;
	public String source;
	public JSRegExp(String arg) {
	}
	public JSRegExp(String arg0, String arg1) {
	}
	public native String[] exec(String arg);
	public native boolean test(String arg);
}
