// Stand-in for the browser-side binding class iframe (package com.ibm.jdojo.dojo.io).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dojo.io;

public class iframe {
	public static native void send(com.ibm.jdojo.dojo.io.iframe.SendParams arg);

	public static class SendParams {
		public Object content;
		public com.ibm.jdojo.base.IoArgs.IIOCallback error;
		public com.ibm.jdojo.dom.HTMLFormElement form;
		public com.ibm.jdojo.base.IoArgs.IIOCallback handle;
		public String handleAs;
		public String method;
		public int timeout;
		public String url;
	}
}
