// Stand-in for the browser-side binding class JSStrings (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSStrings {
	public static native String as(char arg);
	public static native String[] as(String arg0, Class<String[]> arg1);
	public static native int charCodeAt(String arg0, int arg1);
	public static native String fromCharCode(int[] arg);
	public static native int indexOf(String arg0, String arg1);
	public static native int indexOf(String arg0, String arg1, int arg2);
	public static native int localeCompare(String arg0, String arg1);
	public static native String[] match(String arg0, com.ibm.jdojo.util.JSRegExp arg1);
	public static native String replace(String arg0, Object arg1, String arg2);
	public static native String slice(String arg0, int arg1);
	public static native String slice(String arg0, int arg1, int arg2);
	public static native String[] split(String arg0, Object arg1);
	public static native String[] split(String arg0, String arg1, int arg2);
	public static native String substitute(String arg0, Object arg1);
	public static native String substitute(String arg0, Object arg1, Object arg2);
	public static native String substitute(String arg0, String arg1, int arg2, int arg3);
	public static native String substitute(String arg0, Object arg1, Object arg2, Object arg3);
	public static native String substring(String arg0, int arg1);
	public static native String substring(String arg0, int arg1, int arg2);
	public static native String toLocaleLowerCase(String arg);
}
