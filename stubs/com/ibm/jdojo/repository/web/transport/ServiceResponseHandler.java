// Stand-in for the browser-side binding class ServiceResponseHandler (package com.ibm.jdojo.repository.web.transport).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.repository.web.transport;

public class ServiceResponseHandler<T> {
	public ServiceResponseHandler(com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback<T> onSuccess, com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback<com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData> onFailure) {
	}
	public ServiceResponseHandler(Object context, String onSuccess, String onFailure) {
	}
	public native void doCallback(T arg);
	public native void doErrorCallback(Object arg);

	public interface IErrorCallback {
		void invoke(Object arg0, Object arg1);
	}

	public interface IServiceResponseCallback<T> {
		void invoke(T result);
	}
}
