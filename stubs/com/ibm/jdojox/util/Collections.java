// Stand-in for the browser-side binding class Collections (package com.ibm.jdojox.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojox.util;

public class Collections {
	public static native <R> com.ibm.jdojox.util.IList<R> emptyList();
	public static native <R> com.ibm.jdojox.util.IIterator<R> unmodifiableIterator(java.util.Iterator<?> arg);
	public static native <R> com.ibm.jdojox.util.IList<R> unmodifiableList(com.ibm.jdojox.util.IList<?> arg);
}
