// Stand-in for the browser-side binding class JSDate (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSDate {
	public JSDate() {
	}
	public JSDate(Object arg) {
	}
	public JSDate(int arg0, int arg1, int arg2) {
	}
	public JSDate(int arg0, int arg1, int arg2, int arg3) {
	}
	public JSDate(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
	}
	public native int getDate();
	public native int getDay();
	public native int getFullYear();
	public native int getHours();
	public native int getMilliseconds();
	public native int getMinutes();
	public native int getMonth();
	public native long getTime();
	public static native long parse(String arg);
	public native void setDate(int arg);
	public native void setFullYear(int arg);
	public native void setHours(int arg);
	public native void setHours(int arg0, int arg1, int arg2, int arg3);
	public native void setMilliseconds(int arg);
	public native void setMinutes(int arg);
	public native void setSeconds(int arg);
	public native void setUTCHours(int arg0, int arg1, int arg2, int arg3);
	public native String toLocaleDateString();
	public native String toUTCString();
}
