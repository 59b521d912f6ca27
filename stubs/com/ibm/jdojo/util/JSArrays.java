// Stand-in for the browser-side binding class JSArrays (package com.ibm.jdojo.util).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.util;

public class JSArrays {
	public static native String as(String[] arg0, Class<String> arg1);
	public static native <T> T[] concat(Object[] array, Object... values);
	public static native <T> T[] create();
	public static native <T> T[] create(int length);
	public static native <T> int indexOf(T[] array, T element);
	public static native <T> String join(T[] array, String separator);
	public static native String joinCharacters(char[] array, String separator);
	public static native <T> T pop(T[] array);
	public static native <T> void push(T[] array, T... elements);
	public static native <T> void pushArray(T[] array, T[] elements);
	public static native void pushInt(int[] array, int element, int[]... none);
	public static native <T> T[] reverse(T[] array);
	public static native char[] reverseCharacters(char[] array);
	public static native <T> T shift(T[] array);
	public static native <T> T[] slice(T[] array, int start);
	public static native <T> T[] slice(T[] array, int start, int end);
	public static native <T> T[] sort(T[] array);
	public static native <T> T[] sort(T[] array, com.ibm.jdojo.util.JSArrays.IComparator<T> comparator);
	public static native <T> T[] splice(T[] array, int index, int count, T... elements);
	public static native void spliceCharacter(char[] array, int index, int count, char[] elements);
	public static native <T> void unshift(T[] array, T... elements);

	public interface IComparator<T> {
		int compare(T a, T b);
	}
}
