// Stand-in for the browser-side binding interface IIterator (package com.ibm.jdojox.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the members
// that the program's files use or implement.
package com.ibm.jdojox.util;

public interface IIterator<T> extends java.util.Iterator<T> {
	boolean hasNext();
	T next();
	void remove();
}
