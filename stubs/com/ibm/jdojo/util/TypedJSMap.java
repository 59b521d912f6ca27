// Stand-in for the browser-side binding class TypedJSMap (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class TypedJSMap<K, V> extends com.ibm.jdojo.util.JSMap<V> {
	public TypedJSMap() {
	}
	public TypedJSMap(com.ibm.jdojo.util.TypedJSMap<K,V> other) {
	}
	public native void clear();
	public native boolean contains(K key);
	public native V get(K key);
	public native String[] keys();
	public native void put(K key, V value);
	public native void remove(K key);
	public native V[] values();
}
