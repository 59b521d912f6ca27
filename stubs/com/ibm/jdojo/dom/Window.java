// Stand-in for the browser-side binding class Window (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class Window {
	public com.ibm.jdojo.dom.HTMLDocument document;
	public double innerHeight;
	public int innerWidth;
	public com.ibm.jdojo.dom.Storage localStorage;
	public com.ibm.jdojo.dom.Location location;
	public com.ibm.jdojo.dom.Navigator navigator;
	public com.ibm.jdojo.dom.Storage sessionStorage;
	public com.ibm.jdojo.dom.Window top;
	public native void addEventListener(Object arg0, com.ibm.jdojo.dom.events.IEventHandler<?> arg1, boolean arg2);
	public native void alert(String arg);
	public native void clearInterval(int arg);
	public native void clearTimeout(int arg);
	public native boolean confirm(String arg);
	public native com.ibm.jdojo.dojo.io.MediaQueryList matchMedia(String arg);
	public native void open(String arg0, Object arg1);
	public native void open(String arg0, Object arg1, Object arg2);
	public native void removeEventListener(Object arg0, com.ibm.jdojo.dom.events.IEventHandler<?> arg1, boolean arg2);
	public static native void scheduleDeferred(Object arg);
	public native void scrollBy(int arg0, int arg1);
	public native void scrollTo(int arg0, int arg1);
	public native int setInterval(com.ibm.jdojo.dom.Window.IDeferredRunnable arg0, int arg1);
	public native int setTimeout(Object arg0, int arg1);

	public interface IDeferredRunnable {
		void run();
	}
}
