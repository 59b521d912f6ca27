// Stand-in for the browser-side binding class CatalogServicesProvider (package com.ibm.jdojo.dashboard.web.ui.internal.catalog).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dashboard.web.ui.internal.catalog;

public class CatalogServicesProvider {
	public CatalogServicesProvider(Object arg) {
	}
	public native void destroy();
}
