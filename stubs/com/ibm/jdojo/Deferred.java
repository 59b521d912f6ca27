// Stand-in for the browser-side binding class Deferred (package com.ibm.jdojo).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo;

public class Deferred<T> extends com.ibm.jdojo.promise.Promise<T> {
	public native boolean isResolved();
	public native void progress(double arg);
	public native com.ibm.jdojo.promise.Promise<T> reject(com.ibm.jdojo.lang.JSError arg);
	public native void reject(com.ibm.jdojo.lang.JSError arg0, boolean arg1);
	public native com.ibm.jdojo.promise.Promise<T> resolve(T arg);
	public native void resolve(T arg0, boolean arg1);
}
