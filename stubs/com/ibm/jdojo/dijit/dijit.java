// Stand-in for the browser-side binding class dijit (package com.ibm.jdojo.dijit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dijit;

public class dijit {
	public static com.ibm.jdojo.dijit.WidgetSet registry;
	public static native Object byId(String arg);
	public static native com.ibm.jdojo.dijit._Widget byNode(com.ibm.jdojo.dom.HTMLElement arg);
	public static native com.ibm.jdojo.dijit._Widget[] findWidgets(com.ibm.jdojo.dom.HTMLElement arg);
	public static native void focus(Object arg);
	public static native com.ibm.jdojo.dom.HTMLElement getFirstInTabbingOrder(com.ibm.jdojo.dom.HTMLElement arg);
	public static native String getUniqueId(String arg);
	public static native com.ibm.jdojo.dijit.dijit.ViewportDescription getViewport();
	public static native void removeWaiState(com.ibm.jdojo.dom.HTMLElement arg0, String arg1);
	public static native void scrollIntoView(Object arg);
	public static native void setWaiRole(Object arg0, String arg1);
	public static native void setWaiState(Object arg0, String arg1, String arg2);

	public static class Position {
		public int x;
		public int y;
		public Position(int arg0, int arg1) {
		}
	}

	public static class Rectangle {
		public int height;
		public int width;
		public int x;
		public int y;
	}

	public static class ViewportDescription {
		public int h;
		public int l;
		public int t;
		public int w;
	}
}
