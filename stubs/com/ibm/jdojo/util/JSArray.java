// Stand-in for the browser-side binding class JSArray (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSArray<T> {
	public int length;
	public JSArray() {
	}
	public JSArray(int length) {
	}
	public JSArray(T... elements) {
	}
	public native com.ibm.jdojo.util.JSArray<T> concat(T... elements);
	public static native <E> com.ibm.jdojo.util.JSArray<E> create(E... elements);
	public static native <E> com.ibm.jdojo.util.JSArray<E> create(E first, E[] rest);
	public native T get(int index);
	public native int indexOf(T element);
	public native String join(String separator);
	public native T pop();
	public native void push(T element, T... elements);
	public native void pushArray(T[] elements);
	public native void pushArray(com.ibm.jdojo.util.JSArray<T> elements);
	public native void removeAt(int index);
	public native com.ibm.jdojo.util.JSArray<T> reverse();
	public native void set(int index, T value);
	public native T shift();
	public native com.ibm.jdojo.util.JSArray<T> slice(int start);
	public native com.ibm.jdojo.util.JSArray<T> slice(int start, int end);
	public native com.ibm.jdojo.util.JSArray<T> sort(com.ibm.jdojo.util.JSArray.IComparator<T> comparator);
	public native com.ibm.jdojo.util.JSArray<T> splice(int index, int count, T... elements);
	public native T[] toArray();
	public native T[] toArray(T[] array);
	public native T[] toList();
	public native void unshift(T element, T... elements);
	public native void unshiftArray(T[] elements);

	public interface IComparator<T> {
		int compare(T a, T b);
	}
}
