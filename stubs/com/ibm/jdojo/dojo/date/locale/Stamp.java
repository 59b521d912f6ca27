// Stand-in for the browser-side binding class Stamp (package com.ibm.jdojo.dojo.date.locale).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dojo.date.locale;

public class Stamp {
	public static native com.ibm.jdojo.util.JSDate fromISOString(String arg);
	public static native String toISOString(com.ibm.jdojo.util.JSDate arg);
	public static native String toISOString(com.ibm.jdojo.util.JSDate arg0, com.ibm.jdojo.dojo.date.locale.Stamp.__Options arg1);

	public static class __Options {
		public boolean milliseconds;
		public boolean zulu;
	}
}
