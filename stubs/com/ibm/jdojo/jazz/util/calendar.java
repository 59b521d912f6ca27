// Stand-in for the browser-side binding class calendar (package com.ibm.jdojo.jazz.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.util;

public class calendar {
	public static native String format(com.ibm.jdojo.util.JSDate arg0, com.ibm.jdojo.dojo.date.locale.Locale.FormatOptions arg1);
}
