// Stand-in for the browser-side binding class number (package com.ibm.jdojo.base).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.base;

public class number {
	public static native String format(double arg0, com.ibm.jdojo.base.number.FormatOptions arg1);
	public static native double parse(String arg0, com.ibm.jdojo.base.number.ParseOptions arg1);

	public static class FormatOptions {
		public String pattern;
		public int places;
	}

	public static class ParseOptions {
	}
}
