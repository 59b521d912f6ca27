// Stand-in for the browser-side binding class Functions (package com.ibm.jdojo.lang.reflection).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.lang.reflection;

public class Functions {
	public static native <T> T apply(com.ibm.jdojo.lang.IJSFunction function, Object[] args);
	public static native void applyDirect(Object object, String name, Object[] args);
	public static native <T> T applyScoped(com.ibm.jdojo.lang.IJSFunction function, Object scope, Object[] args);
	public static native <T> T call(com.ibm.jdojo.lang.IJSFunction function, Object... args);
	public static native <T> T callDirect(Object object, String name, Object... args);
	public static native <T> T callScoped(com.ibm.jdojo.lang.IJSFunction function, Object scope, Object... args);
	public static native <T> T getFunction(Object scope, String name, Object... boundArgs);
	public static native com.ibm.jdojo.lang.IJSFunction getUnscopedFunction(Object object, String name);
	public static native boolean isFunction(Object object, String name);

	public interface Thunk<T> {
		T invoke();
	}
}
