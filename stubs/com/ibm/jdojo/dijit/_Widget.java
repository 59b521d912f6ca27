// Stand-in for the browser-side binding class _Widget (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class _Widget extends com.ibm.jdojo.lang.DojoObject {
	public boolean _destroyed;
	public String dir;
	public com.ibm.jdojo.dom.HTMLElement domNode;
	public boolean focused;
	public String id;
	public String lang;
	public String title;
	public _Widget() {
	}
	public _Widget(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public _Widget(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native void _onShow();
	public native com.ibm.jdojo.base.ConnectHandle connect(Object object, Object event, Object method);
	public native void destroy();
	public native void destroy(boolean preserveDom);
	public native void destroyRecursive();
	public native void destroyRecursive(boolean preserveDom);
	public native void destroyRendering(boolean preserveDom);
	public native void disconnect(com.ibm.jdojo.base.ConnectHandle handle);
	public native void focus();
	public native <T> T get(String name);
	public native boolean isLeftToRight();
	public native void onHide();
	public native <T> T[] own(T... handles);
	public native void placeAt(Object reference);
	public native void placeAt(Object reference, Object position);
	public native void postCreate();
	public native void set(String name, Object value);
	public native void setAttribute(String arg0, String arg1);
	public native void startup();
	public native void uninitialize();

	public static class _WidgetParameters {
	}
}
