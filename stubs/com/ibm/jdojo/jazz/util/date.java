// Stand-in for the browser-side binding class date (package com.ibm.jdojo.jazz.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.jazz.util;

public class date {
	public static native String formatDif(com.ibm.jdojo.util.JSDate arg0, com.ibm.jdojo.jazz.util.date.FormatDifParameters arg1);
	public static native String formatDif(com.ibm.jdojo.util.JSDate arg0, boolean arg1, boolean arg2);

	public static class FormatDifParameters {
		public native com.ibm.jdojo.jazz.util.date.FormatDifParameters approximate(boolean arg);
	}
}
