// Stand-in for the browser-side binding interface ICollection (package com.ibm.jdojox.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the members
// that the program's files use or implement.
package com.ibm.jdojox.util;

public interface ICollection<T> extends Iterable<T> {
	com.ibm.jdojox.util.ICollection<T> add(T object);
	boolean contains(Object object);
	boolean containsAll(com.ibm.jdojox.util.ICollection<?> other);
	boolean isEmpty();
	com.ibm.jdojox.util.IIterator<T> iterator();
	int size();
	T[] toArray();
}
