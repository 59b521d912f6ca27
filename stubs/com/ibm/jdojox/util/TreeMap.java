// Stand-in for the browser-side binding class TreeMap (package com.ibm.jdojox.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojox.util;

public class TreeMap<T> {
	public native void clear();
	public native com.ibm.jdojox.util.TreeMap.TreeMapElement<T> getElementByIdentifier(String arg);
	public native com.ibm.jdojo.util.JSMap<com.ibm.jdojox.util.TreeMap.TreeMapElement<T>> getElements();
	public native void setRoot(String arg0, T arg1);

	public static class TreeMapElement<T> {
		public native void addChildAtEnd(String arg0, T arg1);
		public native com.ibm.jdojox.util.TreeMap.TreeMapElement<T>[] getChildren();
		public native T getData();
		public native String getIdentifier();
		public native com.ibm.jdojox.util.TreeMap.TreeMapElement<T> getParent();
		public native void remove();
	}
}
