// Stand-in for the browser-side binding class Properties (package com.ibm.jdojo.lang.reflection).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.lang.reflection;

public class Properties {
	public static native void deleteProperty(Object object, String name);
	public static native String[] getProperties(Class<?> type);
	public static native <T> T getProperty(Object object, String name);
	public static native String[] getPropertyNames(Object object);
	public static native boolean in(Object object, String name);
	public static native boolean isFunction(Object object, String name);
	public static native boolean isString(Object object, String name);
	public static native void setProperty(Object object, String name, Object value);
}
