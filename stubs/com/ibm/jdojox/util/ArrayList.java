// Stand-in for the browser-side binding class ArrayList (package com.ibm.jdojox.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojox.util;

public class ArrayList<T> implements com.ibm.jdojox.util.IList<T> {
	public ArrayList() {
	}
	public ArrayList(T[] elements) {
	}
	public native com.ibm.jdojox.util.IList<T> add(T object);
	public native com.ibm.jdojox.util.IList<T> addAll(com.ibm.jdojox.util.ICollection<T> other);
	public native com.ibm.jdojox.util.IList<T> addAllAt(int index, com.ibm.jdojox.util.ICollection<T> other);
	public native com.ibm.jdojox.util.IList<T> addAt(int index, T object);
	public native T at(int index);
	public native com.ibm.jdojox.util.IList<T> clear();
	public native boolean contains(Object object);
	public native boolean containsAll(com.ibm.jdojox.util.ICollection<?> other);
	public native int indexOf(Object object);
	public native boolean isEmpty();
	public native com.ibm.jdojox.util.IIterator<T> iterator();
	public native T modify(int index, T object);
	public native com.ibm.jdojox.util.IList<T> remove(T object);
	public native com.ibm.jdojox.util.IList<T> removeAll(com.ibm.jdojox.util.ICollection<?> other);
	public native void removeAllAt(int index, int count);
	public native T removeAt(int index);
	public native int size();
	public native T[] toArray();
}
