// Stand-in for the browser-side binding class Promise (package com.ibm.jdojo.promise).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.promise;

public class Promise<T> {
	public static native <R> com.ibm.jdojo.promise.Promise<R> all(Object arg);
	public native void always(com.ibm.jdojo.promise.Promise.IDeferredHandler<T> arg);
	public native void cancel(com.ibm.jdojo.lang.JSError arg0, boolean arg1);
	public native boolean isFulfilled();
	public native <R> com.ibm.jdojo.promise.Promise<R> otherwise(com.ibm.jdojo.promise.Promise.IDeferredHandler<com.ibm.jdojo.lang.JSError> arg);
	public native com.ibm.jdojo.promise.Promise<T> then(com.ibm.jdojo.promise.Promise.IDeferredHandler<T> arg);
	public native com.ibm.jdojo.promise.Promise<T> then(com.ibm.jdojo.promise.Promise.IDeferredHandler<?> arg0, com.ibm.jdojo.promise.Promise.IDeferredHandler<com.ibm.jdojo.lang.JSError> arg1);
	public native com.ibm.jdojo.promise.Promise<T> then(com.ibm.jdojo.promise.Promise.IDeferredHandler<T> arg0, com.ibm.jdojo.promise.Promise.IDeferredHandler<com.ibm.jdojo.lang.JSError> arg1, com.ibm.jdojo.promise.Promise.IDeferredHandler<T> arg2);

	public interface IDeferredHandler<T> {
		T handle(T value);
	}
}
