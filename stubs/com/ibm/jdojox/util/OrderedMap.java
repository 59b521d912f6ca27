// Stand-in for the browser-side binding class OrderedMap (package com.ibm.jdojox.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojox.util;

public class OrderedMap<T> {
	public native void addElementAtEnd(String arg0, T arg1);
	public native void addElementAtIndex(String arg0, T arg1, int arg2);
	public native void clear();
	public native T getElementByIdentifier(String arg);
	public native T getElementByIndex(int arg);
	public native String getIdentifierByIndex(int arg);
	public native int getIndexByIdentifier(String arg);
	public native int getSize();
	public native T[] getValueArray();
	public native void removeElementByIdentifier(String arg);
}
