// Stand-in for the browser-side binding annotation Overload (package com.ibm.jdojo.lang.annotations).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares the annotation with
// the elements that the program's files set.
package com.ibm.jdojo.lang.annotations;

public @interface Overload {
}
