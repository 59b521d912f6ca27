// Stand-in for the browser-side binding class TeamServerClient (package com.ibm.jdojo.repository.web.transport).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.repository.web.transport;

public class TeamServerClient {
	public static native String _getServicePrefix();
	public static native void invokeService(com.ibm.jdojo.repository.web.transport.ServiceRequest arg0, com.ibm.jdojo.repository.web.transport.ServiceResponseHandler<?> arg1);
}
