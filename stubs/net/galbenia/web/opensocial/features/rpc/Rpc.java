// Stand-in for the browser-side binding class Rpc (package net.galbenia.web.opensocial.features.rpc):
// the gadget container's remote procedure calls between a gadget and the page that holds it
// (gadgets.rpc). The binding declares browser API for Java code that is translated to JavaScript
// and run in a browser. This stand-in declares only the members that the program's files use; the
// methods are native declarations, with no body on the JVM.
package net.galbenia.web.opensocial.features.rpc;

public class Rpc {
	public static native void call(String targetId, String serviceName, Object callback, Object arg1, Object arg2, Object arg3);
	public static native void register(String serviceName, net.galbenia.web.opensocial.features.rpc.Rpc.IRpcCallback callback);

	public interface IRpcCallback extends com.ibm.jdojo.lang.IJSFunction {
		Object run(String arg0, String arg1);
	}
}
