// Stand-in for the browser-side binding class Viewlet (package com.ibm.jdojo.dashboard.web.ui).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dashboard.web.ui;

public class Viewlet extends com.ibm.jdojo.dijit._Widget {
	public Viewlet() {
	}
	public Viewlet(com.ibm.jdojo.dashboard.web.ui.Viewlet.ViewletParameters params) {
	}
	public Viewlet(com.ibm.jdojo.dashboard.web.ui.Viewlet.ViewletParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native String getPreference(String arg);
	public native Object getPreferenceProvider(String arg);
	public native Object getScopeItem();
	public native Object getSite();
	public native Object getTitleHyperlinkURL();
	public native Object getWebURL();
	public native boolean isDestroyed();
	public native void postZoom();
	public native void setActive(boolean arg);

	public static class ViewletParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
	}

	public static class ViewletSettings {
		public Object preferences;
		public String scopeItemId;
	}
}
