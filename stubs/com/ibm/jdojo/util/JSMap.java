// Stand-in for the browser-side binding class JSMap (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSMap<T> {
	public JSMap() {
	}
	public JSMap(com.ibm.jdojo.util.JSMap<T>... maps) {
	}
	public JSMap(com.ibm.jdojo.util.JSMap.Entry<T>... entries) {
	}
	public native void clear();
	public native boolean contains(String key);
	public native T get(String key);
	public native String[] keys();
	public native void put(String key, T value);
	public native void remove(String key);
	public native T[] values();

	public static class Entry<T> {
		public Entry(String arg0, T arg1) {
		}
	}
}
