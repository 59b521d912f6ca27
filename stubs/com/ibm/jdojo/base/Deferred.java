// Stand-in for the browser-side binding class Deferred (package com.ibm.jdojo.base).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.base;

public class Deferred<T> {
	public native com.ibm.jdojo.base.Deferred<T> addBoth(com.ibm.jdojo.base.Deferred.IDeferredHandler arg);
	public native com.ibm.jdojo.base.Deferred<T> addCallback(com.ibm.jdojo.base.Deferred.IDeferredHandler<?> arg);
	public native com.ibm.jdojo.base.Deferred<T> addCallbacks(com.ibm.jdojo.base.Deferred.IDeferredHandler<T> arg0, com.ibm.jdojo.base.Deferred.IDeferredHandler<com.ibm.jdojo.lang.JSError> arg1);
	public native com.ibm.jdojo.base.Deferred<T> addErrback(com.ibm.jdojo.base.Deferred.IDeferredHandler<com.ibm.jdojo.lang.JSError> arg);
	public native void callback(T arg);
	public native void errback(Object arg);
	public native void reject(com.ibm.jdojo.lang.JSError arg);
	public native void resolve(T arg);
	public native void then(com.ibm.jdojo.base.Deferred.IDeferredHandler<T> arg0, com.ibm.jdojo.base.Deferred.IDeferredHandler<com.ibm.jdojo.lang.JSError> arg1);

	public interface IDeferredHandler<T> {
		T handle(T value);
	}
}
