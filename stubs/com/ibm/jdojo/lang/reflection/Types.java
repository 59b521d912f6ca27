// Stand-in for the browser-side binding class Types (package com.ibm.jdojo.lang.reflection).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.lang.reflection;

public class Types {
	public static native <T> T cast(Object object, Class<T> type);
	public static native String getName(Class<?> type);
	public static native boolean isInstance(Object object, Class<?> type);
	public static native boolean isString(Object object);
	public static native <T> T newInstance(Class<T> type);
	public static native <T> T newInstance(Object type, Object... args);
	public static native <T> void newInstance(String className, com.ibm.jdojo.lang.reflection.Types.INewInstanceCallback<T> callback, Object[] args);

	public interface INewInstanceCallback<T> {
		void onInstance(T instance);
	}
}
