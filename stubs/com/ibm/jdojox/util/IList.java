// Stand-in for the browser-side binding interface IList (package com.ibm.jdojox.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the members
// that the program's files use or implement.
package com.ibm.jdojox.util;

public interface IList<T> extends com.ibm.jdojox.util.ICollection<T> {
	com.ibm.jdojox.util.IList<T> add(T object);
	com.ibm.jdojox.util.IList<T> addAll(com.ibm.jdojox.util.ICollection<T> other);
	com.ibm.jdojox.util.IList<T> addAllAt(int index, com.ibm.jdojox.util.ICollection<T> other);
	com.ibm.jdojox.util.IList<T> addAt(int index, T object);
	T at(int index);
	com.ibm.jdojox.util.IList<T> clear();
	int indexOf(Object object);
	T modify(int index, T object);
	com.ibm.jdojox.util.IList<T> remove(T object);
	com.ibm.jdojox.util.IList<T> removeAll(com.ibm.jdojox.util.ICollection<?> other);
	void removeAllAt(int index, int count);
	T removeAt(int index);
}
