// Stand-in for the browser-side binding class _Url (package com.ibm.jdojo.base).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.base;

public class _Url {
	public Object authority;
	public Object fragment;
	public String host;
	public String path;
	public String port;
	public Object query;
	public String scheme;
	public String uri;
	public _Url(Object arg) {
	}
}
