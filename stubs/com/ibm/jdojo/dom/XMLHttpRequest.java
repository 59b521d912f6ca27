// Stand-in for the browser-side binding class XMLHttpRequest (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class XMLHttpRequest {
	public Object onerror;
	public Object onload;
	public Object onreadystatechange;
	public com.ibm.jdojo.dom.XMLHttpRequest.ReadyState readyState;
	public String responseText;
	public int status;
	public String statusText;
	public com.ibm.jdojo.dom.XMLHttpRequestUpload upload;
	public native void abort();
	public native String getResponseHeader(String arg);
	public native void open(String arg0, String arg1);
	public native void open(String arg0, String arg1, boolean arg2);
	public native void send(Object arg);
	public native void setRequestHeader(String arg0, String arg1);

	public interface IErrorCallback<T> {
		void invoke(T arg);
	}

	public interface ILoadCallback {
		void invoke(com.ibm.jdojo.dom.XMLHttpRequestUpload.XMLHttpRequestProgressEvent event);
	}

	public interface IReadyStateChangeCallback {
		void onReadyStateChange();
	}

	public enum ReadyState {
		LOADING, DONE
	}
}
