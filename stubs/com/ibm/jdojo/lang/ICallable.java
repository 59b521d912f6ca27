// Stand-in for the browser-side binding interface ICallable (package com.ibm.jdojo.lang).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the members
// that the program's files use or implement.
package com.ibm.jdojo.lang;

public interface ICallable<T, E extends Exception> {
	T call() throws E;
}
