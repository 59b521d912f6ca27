// Stand-in for the browser-side binding interface _Templated (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the members
// that the program's files use or implement.
package com.ibm.jdojo.dijit;

public interface _Templated {
}
